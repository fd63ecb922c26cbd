// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// a highlighted value; the app only passes null (no highlight).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
