// Stand-in for the support library's android.support.v7.widget.SearchView (not served by any
// registry reached here): the framework SearchView, which has every member the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    // the framework MenuInflater builds a menu's action view with this one
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
