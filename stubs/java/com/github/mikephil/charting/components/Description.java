// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// the chart's description text (not drawn by the stand-in).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
