// Stand-in for the support library's android.support.v4.app.Fragment (not served by any registry
// reached here): the framework fragment, which already has every member the app calls.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
