/*
 * Callback for a click on a retailer list row, passing its view holder and position.
 */
package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.RetailerAdapter;

public interface ItemClickListener {
    void onItemClick(RetailerAdapter.RetailerViewHolder holder, int pos);
}
