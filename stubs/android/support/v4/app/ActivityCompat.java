// Stand-in for the support library's android.support.v4.app.ActivityCompat (not served by any
// registry reached here): hands the permission request to the framework Activity.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This needs API 23; the real one also works on older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
