// Stand-in for the support library's android.support.v4.content.ContextCompat (not served by any
// registry reached here): asks the framework for the permission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
