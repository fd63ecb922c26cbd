package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.RetailerImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implemented by the activity behind a retailer image list; told which row was tapped, with the
 * rows it belongs to.
 */
public interface ActivityCallback {
    void onImageClick(RetailerImageAdapter.RetailerImageHolder holder, int position, ArrayList<HashMap<String, Object>> items);
}
