// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// the legend's layout settings, kept as given (the stand-in draws no legend).
package com.github.mikephil.charting.components;

/**
 * Stores each legend setting and offers no getters, so nothing can read the settings back, unlike
 * MPAndroidChart's Legend, whose getters the chart's renderer reads.
 */
public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mWordWrapEnabled = false;
    private boolean mDrawInside = false;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
