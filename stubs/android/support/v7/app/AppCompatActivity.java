// Stand-in for the support library's android.support.v7.app.AppCompatActivity (not served by any
// registry reached here), built on the framework Activity: the support action bar is the
// framework's, and the support fragment manager is the framework's fragment manager.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * This is a framework ActionBar, not the support library's own ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
