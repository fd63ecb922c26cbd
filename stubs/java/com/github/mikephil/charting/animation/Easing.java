// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// the easing option the app passes to animateY.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutCirc
    }
}
