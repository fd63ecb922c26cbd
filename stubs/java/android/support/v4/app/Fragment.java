// Stand-in for the old support library's android.support.v4.app.Fragment
// (com.android.support:support-v4, which this AndroidX app does not build with). Glide 3's
// Glide.with(...) overloads name the class, so javac needs it to exist; the app never passes one.
package android.support.v4.app;

public class Fragment {
}
