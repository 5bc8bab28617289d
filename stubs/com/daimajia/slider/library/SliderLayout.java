// Stand-in for the slider library's com.daimajia.slider.library.SliderLayout (the library is served
// but needs a support-v4 that is not): shows its slides one at a time, moves to the next one every
// duration until stopAutoCycle, and on a horizontal swipe (left = next, right = previous), wrapping
// round at both ends. Each move is reported to the page-change listeners.
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    public enum PresetIndicators { Center_Bottom }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final List<View> slideViews = new ArrayList<>();
    private final List<ViewPagerEx.OnPageChangeListener> pageListeners = new ArrayList<>();
    private final FrameLayout page;
    private final TextView indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            moveTo(current + 1);
            handler.postDelayed(this, duration);
        }
    };
    private final int touchSlop;
    private int current;
    private long duration = 4000;
    private boolean cycling;
    private float downX;
    private float downY;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        page = new FrameLayout(context);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Sits above the description bar at the bottom of the slide.
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        params.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(indicator, params);

        startAutoCycle();
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        slides.add(slider);
        slideViews.add(slider.getView());
        if (slides.size() == 1) {
            show();
        } else {
            updateIndicator();
        }
    }

    /**
     * The preset is ignored: unlike the library's dot indicator, this stub always shows a centred
     * "n / total" count.
     */
    public void setPresetIndicator(PresetIndicators preset) {
        indicator.setVisibility(VISIBLE);
        updateIndicator();
    }

    // Each slide view already carries its description bar, so it shows over the slide.
    public void setCustomAnimation(DescriptionAnimation animation) {
    }

    public void setDuration(long duration) {
        this.duration = duration;
        if (cycling) {
            startAutoCycle();
        }
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    private void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, duration);
        cycling = true;
    }

    public void stopAutoCycle() {
        handler.removeCallbacks(cycle);
        cycling = false;
    }

    private void moveTo(int position) {
        if (slides.size() < 2) {
            return;
        }
        current = (position + slides.size()) % slides.size();
        show();
        // Only onPageSelected and an idle state are reported; the library's pager also calls
        // onPageScrolled and passes through dragging and settling.
        for (ViewPagerEx.OnPageChangeListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageSelected(current);
            listener.onPageScrollStateChanged(ViewPagerEx.SCROLL_STATE_IDLE);
        }
    }

    private void show() {
        page.removeAllViews();
        page.addView(slideViews.get(current), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateIndicator();
    }

    private void updateIndicator() {
        indicator.setText(slides.isEmpty() ? "" : (current + 1) + " / " + slides.size());
    }

    // A horizontal move past the touch slop is a swipe and is taken from the slide (whose click
    // then does not happen); anything shorter reaches the slide as a tap.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                moveTo(dx < 0 ? current + 1 : current - 1);
                if (cycling) {
                    startAutoCycle();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Keeps the gesture coming here when the slide does not take the touch.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
