// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// the type of a value formatter. The stand-in draws no value labels, so it declares no methods.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
}
