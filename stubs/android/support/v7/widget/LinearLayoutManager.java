// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (not served by
// any registry reached here): tells the stand-in RecyclerView to show one column, last row first
// when the layout is reversed.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    boolean mReverse;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Only the row order is reversed; rows still fill from the top, unlike the real one.
     */
    public void setReverseLayout(boolean reverseLayout) {
        mReverse = reverseLayout;
        if (mRecyclerView != null) mRecyclerView.layoutChanged();
    }
}
