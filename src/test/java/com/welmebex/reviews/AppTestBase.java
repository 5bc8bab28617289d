package com.welmebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.gun0912.tedpicker.ImagePickerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Starts every test with empty stand-ins and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startEmpty() {
        // Every test starts signed out, with an empty database and storage.
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
    }

    static void idle() {
        // Runs everything queued on the main looper, including database callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work that is due within the given time run (maps arrive after a frame). */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The value stored at {@code ref}, read with a single-value listener as the app reads it. */
    static Object value(DatabaseReference ref) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires during idle(); on a cancelled read the result stays null.
        idle();
        return value[0];
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // 100 ms lets work posted during setup run, such as the first data callbacks.
        idleFor(100);
        return activity;
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** Starts the activity that {@code from} started last, checking its class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        // The started class must match before the activity is built from the same intent, extras
        // included.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // Fields wrapped in a TextInputLayout are typed into through their inner EditText.
        EditText edit = view instanceof EditText ? (EditText) view
                : ((android.support.design.widget.TextInputLayout) view).getEditText();
        edit.setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Gives the click's posted work 100 ms to run before the test goes on.
        idleFor(100);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers through the sign-in screen, as a new user would, and returns the new uid. */
    static String register(String name, String email, String password) {
        StartActivity start = start(StartActivity.class);
        type(start, R.id.start_name, name);
        type(start, R.id.start_email, email);
        type(start, R.id.start_password, password);
        click(start, R.id.start_register);
        // the started activities are recorded per application: forget the Home that sign-up opened
        while (shadowOf(start).getNextStartedActivity() != null) {
        }
        // Sign-up also signs in, so the current user is the one just registered.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Stores a rated place with the fields and keys that AddActivity writes. */
    static void putRating(String name, String category, float cumulative, int number,
                          double latitude, double longitude) {
        DatabaseReference post = db().child("Reviews").child(name);
        post.child("cumulative_ratings").setValue(cumulative);
        post.child("number_ratings").setValue(number);
        // The stored average is cumulative over number, e.g. 12 over 3 is 4.0.
        post.child("average").setValue(cumulative / number);
        post.child("company_name").setValue(name);
        post.child("category").setValue(category);
        post.child("contact").setValue("0700 000000");
        // A latitude of 0 means no location, so neither coordinate is written, as for a rating
        // saved without one.
        if (latitude != 0) {
            post.child("latitude").setValue(latitude);
            post.child("longitude").setValue(longitude);
        }
        idle();
    }

    /**
     * Taps {@code control}, ticks the given rows in the picker (which lists {@code count} pictures
     * saved in the device's Pictures folder), taps Done and hands the result back.
     */
    static void pick(Activity from, int control, int count, int... rows) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // A width of 40 + i and a fill shifted by i give each picture different contents.
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699 + i);
            // Files are named photo0.png, photo1.png and so on, names that tests check in the
            // uploaded URLs.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        click(from, control);
        // The tap must have started the picker for a result.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        ImagePickerActivity picker =
                Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        for (int row : rows) {
            // Position and id are both the row number; each click ticks that picture.
            list.performItemClick(null, row, row);
        }
        ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        // Done finishes the picker, whose result is then delivered to the caller.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();
    }

    /** The picked images show in these previews, and the other previews stay hidden. */
    static void assertPreviews(Activity activity, int... shown) {
        int[] all = {R.id.review_pic, R.id.review_pic_two, R.id.review_pic_three, R.id.review_pic_four};
        for (int id : all) {
            ImageView view = (ImageView) activity.findViewById(id);
            boolean expected = Arrays.stream(shown).anyMatch(i -> i == id);
            assertEquals(expected, view.getVisibility() == View.VISIBLE);
            if (expected) {
                // A shown preview must hold a picked image, not the placeholder.
                assertNotEquals(R.drawable.no_image_placeholder, shadowOf(view.getDrawable()).getCreatedFromResId());
            }
        }
    }

    /** The value is the file: Uri of an uploaded file that holds a JPEG. */
    static void assertUploadedJpeg(Object url) throws IOException {
        Uri uri = Uri.parse((String) url);
        assertEquals("file", uri.getScheme());
        try (FileInputStream in = new FileInputStream(uri.getPath())) {
            // Every JPEG file starts with the bytes FF D8.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** Taps the Home card titled {@code title} and opens the detail it started. */
    static DetailActivity openCard(MainActivity main, String title) {
        // The card is found by its visible title and must start DetailActivity.
        row(main.findViewById(R.id.review_list), title).performClick();
        return follow(main, DetailActivity.class);
    }

    /** The list row that shows {@code text} in one of its TextViews. */
    static View row(View list, String text) {
        View found = find(list, text);
        // Climbs from the matched text to the child of the list, which is the row that takes the
        // click.
        while (found.getParent() != list && !(found.getParent() instanceof AbsListView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    static View find(View view, String text) {
        // Depth-first; only visible TextViews with exactly this text match, and null means none
        // did.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Texts of all TextViews below {@code root} with the given id, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // Hidden views are skipped, and depth-first order gives the layout order.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }
}
