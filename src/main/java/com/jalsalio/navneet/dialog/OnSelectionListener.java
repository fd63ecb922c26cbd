/*
 * Callback that receives the chosen values plus the integer naming which spinner they came from.
 */
package com.jalsalio.navneet.dialog;

import com.jalsalio.navneet.model.NamedValue;

import java.util.List;

public interface OnSelectionListener {
    void onSelectionChanged(List<NamedValue> selectedTimes,int spinnerIdentifier);
}
