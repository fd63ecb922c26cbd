/*
 * Callback for a selfie list row, giving its view holder, position and an action code.
 */
package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.SelfieAdapter;

public interface ResultCallback {

    void onResult(SelfieAdapter.SelfieViewHolder holder, int pos, int action);
}
