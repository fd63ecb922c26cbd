// Stand-in for the old support library's android.support.v4.app.Fragment. Glide 3's
// Glide.with(...) overloads name the class, so javac needs it to exist; the app never passes one.
// The served com.android.support:support-fragment 28.0.0 can't be used beside this app's AndroidX
// libraries: it needs support-compat 28.0.0, whose resources aapt won't link with androidx core
// 1.6.0's (Attribute "fontStyle" already defined with incompatible format) and 27 of whose classes
// androidx core 1.6.0 holds too (see FragmentActivity).
package android.support.v4.app;

public class Fragment {
}
