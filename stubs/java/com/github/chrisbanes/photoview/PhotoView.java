// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoView (no registry serves 2.x):
// the app's layout names the 2.x class, and this one hands everything on to the served PhotoView
// 1.2.4 (uk.co.senab.photoview.PhotoView), an image view with pinch and double-tap zoom. Only the
// constructor the layout inflater calls; setImageDrawable and the rest are 1.2.4's.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
