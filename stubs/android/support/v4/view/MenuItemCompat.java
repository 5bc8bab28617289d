// Stand-in for the support library's android.support.v4.view.MenuItemCompat (not served by any
// registry reached here): the framework MenuItem's action view.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
