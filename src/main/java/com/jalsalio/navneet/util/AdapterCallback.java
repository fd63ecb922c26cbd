package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.ShopPhotoAdapter;

/**
 * Implemented by the screen behind a ShopPhotoAdapter; told which photo row was tapped and what
 * was tapped on it (an action code set by the adapter).
 */
public interface AdapterCallback {
    void onShopImageAction(ShopPhotoAdapter.ShopPhotoHolder holder, int position, int action);
}
