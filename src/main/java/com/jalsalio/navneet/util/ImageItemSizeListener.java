/*
 * Callback that receives an image list row's view holder with a width and height.
 */
package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.ImageListAdapter.ImageViewHolder;

public interface ImageItemSizeListener {
	void onImageItemSized(ImageViewHolder viewHolder, int width, int height);
}
