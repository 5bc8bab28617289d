/*
 * Drives AddActivity as a user would, either from the Home add button or started directly, and
 * checks what it writes under Reviews/<name> and which toast it shows. The @Before here runs after
 * AppTestBase's reset and grants camera, storage and location, which some tests deny again before
 * registering. The cases cover a full rating with two photos and a location, saving with every
 * permission denied, and granting only the camera later. They also cover the form checks that
 * write nothing, including an existing name that is sent on to SearchActivity, and a second pick
 * replacing the first.
 */
package com.welmebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RatingBar;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Adding a new rating with AddActivity. Native graphics: the legacy mode cannot decode the
 * picked files that AddActivity shows with ImageView.setImageURI.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTest extends AppTestBase {

    /**
     * Compared with the exact toast text, trailing space included.
     */
    private static final String MUST_NOT_CONTAIN =
            "Company/product/ service name must not contain '.', '#', '$', '[', ']' or '/' ";

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Photos need the storage permission and a location the location permission. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void newRatingWithTwoPhotosAndLocation() throws IOException {
        // Registering leaves Jane signed in, and her uid is the key of her own entry under the
        // place.
        String uid = register("Jane", "jane@example.com", "secret1");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-1.2921);
        here.setLongitude(36.8219);
        here.setTime(System.currentTimeMillis());
        // This fix is what the location switch attaches, and the same coordinates are expected
        // back in the saved place.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity main = start(MainActivity.class);
        click(main, R.id.fab);
        AddActivity add = follow(main, AddActivity.class);
        fill(add, "Cafe Roma", "Great coffee", 4.5f);
        // The contact field is typed here. Spinner position 1, set next, is the entry saved as
        // category Hotels, as asserted below.
        type(add, R.id.contact, "0711 222333");
        ((Spinner) add.findViewById(R.id.category)).setSelection(1);
        // Saves photo0 and photo1 to the Pictures folder and ticks both rows, so the first two
        // previews fill and the other two stay hidden.
        pick(add, R.id.review_pic, 2, 0, 1);
        assertPreviews(add, R.id.review_pic, R.id.review_pic_two);
        click(add, R.id.simpleSwitch);
        click(add, R.id.submit);
        idle();

        Map<?, ?> post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        // One rating of 4.5 gives cumulative 4.5, count 1 (read back as a Long, as the database
        // returns whole numbers) and average 4.5 / 1 = 4.5.
        assertEquals(4.5, ((Number) post.get("cumulative_ratings")).doubleValue(), 0);
        assertEquals(1L, post.get("number_ratings"));
        assertEquals(4.5, ((Number) post.get("average")).doubleValue(), 0);
        assertEquals("Cafe Roma", post.get("company_name"));
        assertEquals("Hotels", post.get("category"));
        assertEquals("0711 222333", post.get("contact"));
        assertEquals(-1.2921, (Double) post.get("latitude"), 1e-9);
        assertEquals(36.8219, (Double) post.get("longitude"), 1e-9);
        assertTrue(post.get("timestamp") instanceof Long);
        // The picked PNGs come back as uploaded JPEG files, and with two picks image_three stays
        // absent.
        assertUploadedJpeg(post.get("image_main"));
        assertUploadedJpeg(post.get("image_two"));
        assertNull(post.get("image_three"));

        // The reviewer's own entry sits under the place, keyed by uid, with the name and email
        // given at registration.
        Map<?, ?> mine = (Map<?, ?>) post.get(uid);
        assertEquals("Cafe Roma", mine.get("name"));
        assertEquals("Great coffee", mine.get("comment"));
        assertEquals(4.5, ((Number) mine.get("rating")).doubleValue(), 0);
        assertEquals("Hotels", mine.get("category"));
        assertEquals(uid, mine.get("uid"));
        assertEquals("Jane", mine.get("username"));
        assertEquals("jane@example.com", mine.get("email"));
        assertNotNull(mine.get("date"));
        assertEquals("Review Added ", lastToast());
        // After the save, AddActivity starts MainActivity, and follow asserts that class.
        follow(add, MainActivity.class);
    }

    @Test
    public void newRatingWithoutPermissions() {
        // Denied before registering, so AddActivity opens with no camera, storage or location
        // permission. A text-only rating of 4 still saves, with average 4 / 1 = 4.0.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        String uid = register("Jane", "jane@example.com", "secret1");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.fab);
        AddActivity add = follow(main, AddActivity.class);
        fill(add, "Cafe Roma", "Great coffee", 4f);
        click(add, R.id.submit);
        idle();

        Map<?, ?> post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertEquals(4.0, ((Number) post.get("average")).doubleValue(), 0);
        assertEquals("Great coffee", ((Map<?, ?>) post.get(uid)).get("comment"));
        follow(add, MainActivity.class);
    }

    @Test
    public void grantingCameraWhileLocationDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        String uid = register("Jane", "jane@example.com", "secret1");
        AddActivity add = start(AddActivity.class);
        // the user grants the camera permission that the screen asked for when it opened
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // Only the camera is granted and location stays denied, so saving without a location must
        // still work.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result carries the platform's permission-request extras, with names and grant
        // results in matching order, which the activity turns into its permission callback.
        shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[] {Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {PackageManager.PERMISSION_GRANTED}));
        // Lets the permission result reach the activity before the form is filled.
        idle();
        fill(add, "Cafe Roma", "Great coffee", 4f);
        click(add, R.id.submit);
        idle();
        Map<?, ?> post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertEquals("Great coffee", ((Map<?, ?>) post.get(uid)).get("comment"));
    }

    @Test
    public void formRulesWriteNothing() {
        register("Jane", "jane@example.com", "secret1");
        AddActivity add = start(AddActivity.class);

        // Each submit breaks one rule at a time: first an empty name, then an empty comment, then
        // a rating of 0, which counts as blank.
        fill(add, "", "Great coffee", 4f);
        click(add, R.id.submit);
        assertEquals("Please enter a company name, service or product", lastToast());
        fill(add, "Cafe Roma", "", 4f);
        click(add, R.id.submit);
        assertEquals("Review field cannot be blank", lastToast());
        fill(add, "Cafe Roma", "Great coffee", 0f);
        click(add, R.id.submit);
        assertEquals("Rating cannot be blank", lastToast());
        // location switch on while the device has no location fix
        fill(add, "Cafe Roma", "Great coffee", 4f);
        // The switch is turned on while no location is simulated, so the location check fails.
        click(add, R.id.simpleSwitch);
        click(add, R.id.submit);
        assertEquals("To add location, please turn on location in settings", lastToast());
        // Switched off again so the later submits are not stopped by the location check.
        click(add, R.id.simpleSwitch);
        // These characters cannot appear in a database key, and the name becomes the key under
        // Reviews.
        for (String bad : new String[] {".", "#", "$", "[", "]"}) {
            fill(add, "Cafe" + bad + "Roma", "Great coffee", 4f);
            click(add, R.id.submit);
            assertEquals(MUST_NOT_CONTAIN, lastToast());
        }
        // Null means nothing at all was written under Reviews, and no failed submit started a
        // screen.
        assertNull(value(db().child("Reviews")));
        assertNull(shadowOf(add).getNextStartedActivity());

        // Adds an existing Cafe Roma with 12 over 3 ratings (average 4) and no location.
        putRating("Cafe Roma", "Restaurants", 12f, 3, 0, 0);
        Object before = value(db().child("Reviews"));
        fill(add, "Cafe Roma", "Great coffee", 4f);
        click(add, R.id.submit);
        // A taken name writes nothing and sends the user to SearchActivity with the name in the
        // category extra. The tree must equal the one read before.
        assertEquals(" Rating For Cafe Roma Already Exists, Kindly Review It", lastToast());
        SearchActivity search = follow(add, SearchActivity.class);
        assertEquals("Cafe Roma", search.getIntent().getStringExtra("category"));
        assertEquals(before, value(db().child("Reviews")));
    }

    @Test
    public void newPickReplacesEarlierPick() throws IOException {
        register("Jane", "jane@example.com", "secret1");
        AddActivity add = start(AddActivity.class);
        // The first pick ticks all four rows and the second only row 2, and the files are written
        // again on each pick.
        pick(add, R.id.review_pic, 4, 0, 1, 2, 3);
        pick(add, R.id.review_pic, 4, 2);
        fill(add, "Cafe Roma", "Great coffee", 4f);
        click(add, R.id.submit);
        idle();

        Map<?, ?> post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertUploadedJpeg(post.get("image_main"));
        // The stored value keeps the picked file's name, photo2.png, though its content is JPEG.
        assertTrue(((String) post.get("image_main")).endsWith("/photo2.png"));
        // The second pick left one image, so only image_main is saved.
        assertNull(post.get("image_two"));
        assertNull(post.get("image_three"));
        assertNull(post.get("image_four"));
        assertEquals("Review Added ", lastToast());
    }

    /**
     * Sets the name, comment and rating fields; a rating of 0 leaves the bar empty.
     */
    private static void fill(Activity add, String name, String comment, float rating) {
        type(add, R.id.name, name);
        type(add, R.id.comment, comment);
        ((RatingBar) add.findViewById(R.id.ratingBar)).setRating(rating);
    }
}
