/*
 * Boots the app's launcher activity under Robolectric with native graphics on a 360x640dp xhdpi
 * screen. It then keeps launching whatever activity the current one started, until none is left,
 * and saves a PNG of the last activity's window. Each hop idles the main looper so that posted
 * work and pending starts settle before the next check. The output folder comes from the
 * screenshot.dir system property and defaults to target.
 */
package com.welmebex.reviews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the host's part only. Robolectric starts the launcher activity, follows the
 * activities it starts, and writes a screenshot of the last one to target/screenshot.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launchAndScreenshot() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without idling, a startActivity posted to the main looper would not yet be recorded, and
        // getNextStartedActivity would return null too early.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Only explicit intents can be followed, because the target class is loaded by the
            // component's class name; asSubclass throws if that class is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        // A window that was never laid out reports 0x0. The fallback of 720x1280 px is 360x640dp
        // at xhdpi's density of 2, and measuring and laying out by hand gives draw a real size to
        // paint.
        if (w == 0 || h == 0) {
            w = 720; h = 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println(activity.getClass().getSimpleName() + " " + w + "x" + h + " -> " + out.getAbsolutePath());
    }
}
