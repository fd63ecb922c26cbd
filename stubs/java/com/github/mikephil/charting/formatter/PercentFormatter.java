// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// the formatter that shows slice values as percentages.
package com.github.mikephil.charting.formatter;

public class PercentFormatter implements IValueFormatter {
}
