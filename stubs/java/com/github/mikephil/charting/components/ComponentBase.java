// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// the settings shared by the chart's description and legend, kept as given.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mYOffset = 5f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }
}
