// Stand-in for the support library's android.support.v7.widget.Toolbar (not served by any registry
// reached here): the framework Toolbar, so it can be set as the activity's action bar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
