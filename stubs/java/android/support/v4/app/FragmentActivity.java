// Stand-in for the old support library's android.support.v4.app.FragmentActivity
// (com.android.support:support-v4, which this AndroidX app does not build with). Glide 3's
// Glide.with(...) overloads and its RequestManagerRetriever name the class, so javac and the
// runtime need it to exist; no class of the app extends it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
