/*
 * Implemented by the hosting activity to receive the category name of a tapped bar.
 */
package com.jalsalio.navneet.chart;

public interface ChartListener {
    void onBarSelected(String categoryName);
}
