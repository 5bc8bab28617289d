// Stand-in for the design library's android.support.design.widget.FloatingActionButton (not served
// by any registry reached here): a round, coloured ImageButton that show() and hide() toggle.
package android.support.design.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // The colour is fixed, so a backgroundTint attribute is ignored, unlike the real button.
        circle.getPaint().setColor(0xFFFF4081);
        setBackground(circle);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
