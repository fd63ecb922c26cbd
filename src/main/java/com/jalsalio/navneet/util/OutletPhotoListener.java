package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.OutletPhotoAdapter;

/**
 * Told which outlet photo row was tapped and what was tapped on it (0 remove, 1 open).
 */
public interface OutletPhotoListener {
    void onOutletPhotoAction(OutletPhotoAdapter.OutletPhotoHolder holder, int position, int action);
}
