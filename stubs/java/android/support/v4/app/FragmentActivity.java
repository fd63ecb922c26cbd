// Stand-in for the old support library's android.support.v4.app.FragmentActivity. Glide 3's
// Glide.with(...) overloads and its RequestManagerRetriever name the class, so javac and the
// runtime need it to exist; no class of the app extends it.
// The served com.android.support:support-fragment 28.0.0 can't be used beside this app's AndroidX
// libraries: its FragmentActivity extends SupportActivity from support-compat 28.0.0, whose
// resources aapt won't link with androidx core 1.6.0's (Attribute "fontStyle" already defined with
// incompatible format; also fontProviderFetchStrategy, fontProviderFetchTimeout, and, through
// support-core-ui, coordinatorlayout 28.0.0's layout_anchorGravity against coordinatorlayout
// 1.1.0's), and 27 of whose classes androidx core 1.6.0 holds too
// (android.support.v4.app.INotificationSideChannel, android.support.v4.os.ResultReceiver, ...).
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
