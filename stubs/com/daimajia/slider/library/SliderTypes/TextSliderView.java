// Stand-in for the slider library's com.daimajia.slider.library.SliderTypes.TextSliderView (the
// library is served but needs a support-v4 that is not): the image, loaded by Picasso, with the
// description in a bar along its bottom.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout slide = new FrameLayout(mContext);

        ImageView image = new ImageView(mContext);
        if (getScaleType() == ScaleType.Fit) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        slide.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getUrl() != null) {
            Picasso.with(mContext).load(getUrl()).into(image);
        }

        TextView description = new TextView(mContext);
        description.setText(getDescription());
        description.setTextColor(Color.WHITE);
        description.setBackgroundColor(0x77000000);
        description.setPadding(16, 8, 16, 8);
        slide.addView(description, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        bindClick(slide);
        return slide;
    }
}
