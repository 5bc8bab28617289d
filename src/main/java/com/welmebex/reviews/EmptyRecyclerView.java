package com.welmebex.reviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

//RecyclerView that shows an empty view in its place while the adapter has no rows
public class EmptyRecyclerView extends RecyclerView {

    private View mEmptyView;

    //check again every time the adapter's data changes
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        // Only whole-data changes are watched; item-range notifications do not update the empty
        // view.
        @Override
        public void onChanged() {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until both an empty view and an adapter are set; either setter calls it again.
     */
    private void checkIfEmpty() {

        if (mEmptyView != null && getAdapter() != null) {

            boolean empty = getAdapter().getItemCount() == 0;

            // Exactly one of the two views is visible: the empty view for 0 rows, the list
            // otherwise.
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {

        //move the observer from the old adapter to the new one
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }
}
