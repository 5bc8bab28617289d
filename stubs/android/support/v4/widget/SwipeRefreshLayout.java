// Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout (not served by
// any registry reached here): a FrameLayout that, when its content is at the top, takes a pull down
// longer than 64dp, calls onRefresh on release and shows a small spinner while refreshing.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final float mThreshold;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 64 * getResources().getDisplayMetrics().density;
        // The spinner is a small framework ProgressBar that appears only once refreshing starts.
        // The library's layout instead shows a circular indicator that follows the finger during
        // the pull.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) bringChildToFront(mProgress);
    }

    // the content is the first child that is not the spinner
    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress) return child.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        }
        if (!isEnabled() || mRefreshing || canChildScrollUp()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached when no child took the touch
                mDownY = ev.getY();
                mDragging = false;
                return !canChildScrollUp();
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop) mDragging = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging && ev.getY() - mDownY > mThreshold) {
                    setRefreshing(true);
                    if (mListener != null) mListener.onRefresh();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return true;
    }
}
