// Stand-in for the support library's android.support.v7.widget.GridLayoutManager (not served by
// any registry reached here): tells the stand-in RecyclerView how many columns to show.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // No check here; the real one rejects a span count below 1.
        mSpanCount = spanCount;
    }
}
