// Stand-in for the slider library's com.daimajia.slider.library.Tricks.ViewPagerEx (the library is
// served but needs a support-v4 that is not): only the page-change listener the slider reports to.
package com.daimajia.slider.library.Tricks;

public final class ViewPagerEx {

    public static final int SCROLL_STATE_IDLE = 0;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private ViewPagerEx() {
    }
}
