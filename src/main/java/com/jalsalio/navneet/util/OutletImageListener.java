package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.OutletImageAdapter;

/**
 * Told which outlet image row was tapped and what was tapped on it (0 remove, 1 open).
 */
public interface OutletImageListener {
    void onOutletImageAction(OutletImageAdapter.OutletImageHolder holder, int position, int action);
}
