/*
 * Callback that receives an ImageAdapter view holder with a width and height.
 */
package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.ImageAdapter.ImageViewHolder;

public interface ProductItemSizeListener {
	void onProductItemSized(ImageViewHolder viewHolder, int width, int height);
}
