// Stand-in for the support library's android.support.v7.widget.RecyclerView (not served by any
// registry reached here): a FrameLayout around a framework GridView that shows and scrolls the
// adapter's rows (one column for a LinearLayoutManager, the span count for a GridLayoutManager),
// and reports the list's real scrolls to the OnScrollListeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final GridView mList;
    private final Rows mRows = new Rows();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private LayoutManager mLayout;
    private Adapter mAdapter;

    // a row still in sight and its top, to measure how far the content moved
    private int mTrackedPos = -1;
    private int mTrackedTop;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mTrackedPos = -1;
            mRows.notifyDataSetChanged();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new GridView(context);
        mList.setNumColumns(1);
        mList.setAdapter(mRows);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                int newState = state == SCROLL_STATE_TOUCH_SCROLL ? SCROLL_STATE_DRAGGING
                        : state == SCROLL_STATE_FLING ? SCROLL_STATE_SETTLING : SCROLL_STATE_IDLE;
                for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
                    l.onScrollStateChanged(RecyclerView.this, newState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                listScrolled(first);
            }
        });
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        layout.mRecyclerView = this;
        layoutChanged();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // only a hint for the real layout engine; the grid measures itself
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.unregisterAdapterDataObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        mTrackedPos = -1;
        mRows.notifyDataSetChanged();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mList.canScrollList(direction);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // inside a scroll view, grow to show every row as the real one does
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    // the layout manager's span or direction changed
    void layoutChanged() {
        mList.setNumColumns(mLayout instanceof GridLayoutManager
                ? ((GridLayoutManager) mLayout).mSpanCount : 1);
        mTrackedPos = -1;
        mRows.notifyDataSetChanged();
    }

    private void listScrolled(int first) {
        if (mList.getChildCount() == 0) {
            mTrackedPos = -1;
            return;
        }
        View top = mList.getChildAt(0);
        int dy = 0;
        if (mTrackedPos >= first && mTrackedPos < first + mList.getChildCount()) {
            dy = mTrackedTop - mList.getChildAt(mTrackedPos - first).getTop();
        } else if (mTrackedPos >= 0) {
            // the tracked row left the screen: count whole rows at the first row's height
            int span = Math.max(1, mList.getNumColumns());
            // This dy is an estimate that assumes every row is as tall as the first visible one.
            // The library's RecyclerView reports the exact pixel distance scrolled.
            dy = (first / span - mTrackedPos / span) * top.getHeight() + mTrackedTop - top.getTop();
        }
        mTrackedPos = first;
        mTrackedTop = top.getTop();
        // Zero moves are never reported here. The library's RecyclerView also calls onScrolled
        // with 0, 0 after a layout changes the visible range.
        if (dy != 0) {
            for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
                l.onScrolled(this, 0, dy);
            }
        }
    }

    // feeds the grid from the RecyclerView adapter, keeping each row's holder as its tag
    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The view type is always 0 in this stub. The library's RecyclerView passes the
                // adapter's getItemViewType result, and this stub's Adapter has no such method.
                holder = mAdapter.onCreateViewHolder(parent, 0);
                holder.itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            boolean reverse = mLayout instanceof LinearLayoutManager
                    && ((LinearLayoutManager) mLayout).mReverse;
            // Reversing is done by binding the mirrored position, so position 0 lands in the last
            // row.
            mAdapter.onBindViewHolder(holder, reverse ? getCount() - 1 - position : position);
            return holder.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) {
                o.onChanged();
            }
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
