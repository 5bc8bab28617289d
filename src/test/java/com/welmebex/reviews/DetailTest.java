/*
 * Exercises the place detail screen, likes, review photos and the photo slider against the
 * database reached through db(). seed() registers Jane, stores Cafe and Kiosk plus two Cafe
 * reviews, and fills the me and reviewImages fields that the like and photo checks read later.
 * Most tests open the detail by tapping a Home card and find review rows by user name. Pictures
 * are real PNG files whose widths tell them apart. They load asynchronously, so loadedWidth polls
 * with sleeps and idle until a bitmap of the expected width appears.
 */
package com.welmebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The detail screen, likes, a review's photos and the photo slider. */
// a tall screen, so both review rows are on it at once
@Config(qualifiers = "h1000dp")
public class DetailTest extends AppTestBase {

    /**
     * Jane's uid as returned by register; it is the liker's key under Likes and the author key of
     * her own review.
     */
    private String me;
    /**
     * file: uris of Jane's three review photos in image_review key order; the photo tests compare
     * intent extras and slide widths against them.
     */
    private final String[] reviewImages = new String[3];

    /** Cafe (with a location and two photos) holds my review with three photos and Bob's. */
    private MainActivity seedAndOpenHome() throws IOException {
        seed();
        return start(MainActivity.class);
    }

    private void seed() throws IOException {
        me = register("Jane", "jane@example.com", "secret1");
        // Cafe averages 9/2 = 4.5 and has real coordinates; Kiosk is stored at 0, 0, which the map
        // test expects to be reported as no location.
        putRating("Cafe", "Restaurants", 9f, 2, 51.5, -0.12);
        putRating("Kiosk", "Shops", 3f, 1, 0, 0);
        // The place's own photos sit directly under Reviews/Cafe, beside the per-uid review nodes.
        db().child("Reviews").child("Cafe").child("image_main").setValue(picture("main", 40));
        db().child("Reviews").child("Cafe").child("image_two").setValue(picture("two", 50));
        for (int i = 0; i < 3; i++) {
            // Widths 60, 70 and 80 make each review photo recognisable by the width of its loaded
            // bitmap.
            reviewImages[i] = picture("review" + i, 60 + 10 * i);
        }
        review(me, "Jane", "Great coffee", 5f, reviewImages);
        // Bob's review is stored with no photos, so his row hides its show_image switch.
        review("bob-uid", "Bob", "Slow service", 4f);
    }

    @Test
    public void cardOpensDetailWithInfoPhotosAndReviews() throws IOException {
        MainActivity main = seedAndOpenHome();
        DetailActivity detail = openCard(main, "Cafe");

        assertEquals("Cafe", text(detail, R.id.post_title));
        assertEquals("Restaurants", text(detail, R.id.post_cat));
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.post_rating)).getRating(), 0.01);
        assertEquals("2", text(detail, R.id.post_reviews));
        assertEquals("0700 000000", text(detail, R.id.post_contact));
        assertEquals(500, loadedWidth(detail.findViewById(R.id.post_image), 500));
        assertEquals(500, loadedWidth(detail.findViewById(R.id.post_image_two), 500));
        // Cafe has only two place photos, so the third slot stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.post_image_three).getVisibility());

        View reviews = detail.findViewById(R.id.details_list);
        // Rows are compared as sets, so the order of the two reviews is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Jane", "Bob")), new HashSet<>(texts(reviews, R.id.post_user)));
        assertEquals(new HashSet<>(Arrays.asList("Great coffee", "Slow service")),
                new HashSet<>(texts(reviews, R.id.post_comment)));
    }

    @Test
    public void mapSwitchShowsMarkerOrNoLocation() throws IOException {
        MainActivity main = seedAndOpenHome();
        DetailActivity cafe = openCard(main, "Cafe");
        // The cast on the next lines shows that the map fragment's view is a TextView listing
        // markers as "title (lat, lng)".
        View map = cafe.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals(View.GONE, map.getVisibility());
        ((Switch) cafe.findViewById(R.id.simpleSwitch)).setChecked(true);
        idleFor(100);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertTrue(((TextView) map).getText().toString().contains("Cafe (51.5, -0.12)"));

        // Kiosk sits at 0, 0: switching the map on must toast, flip the switch back off and leave
        // the map hidden.
        DetailActivity kiosk = openCard(main, "Kiosk");
        Switch simpleSwitch = kiosk.findViewById(R.id.simpleSwitch);
        simpleSwitch.setChecked(true);
        idleFor(100);
        assertEquals("No Location Available", lastToast());
        assertFalse(simpleSwitch.isChecked());
        assertEquals(View.GONE, kiosk.getSupportFragmentManager().findFragmentById(R.id.map).getView().getVisibility());
    }

    @Test
    public void likeTogglesStoredLikeCountAndThumb() throws IOException {
        DetailActivity detail = openCard(seedAndOpenHome(), "Cafe");
        View bobRow = row(detail.findViewById(R.id.details_list), "Bob");
        ImageButton like = bobRow.findViewById(R.id.like);
        // Likes are stored under place, then review author, then the liking user.
        DatabaseReference myLike = db().child("Likes").child("Cafe").child("bob-uid").child(me);

        like.performClick();
        idle();
        assertEquals("like", value(myLike));
        assertEquals("1", ((TextView) bobRow.findViewById(R.id.post_num_likes)).getText().toString());
        assertEquals(R.drawable.ic_thumb_up_red_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());

        // A second tap removes the node, so the count drops back to 0 and the thumb turns grey.
        like.performClick();
        idle();
        assertNull(value(myLike));
        assertEquals("0", ((TextView) bobRow.findViewById(R.id.post_num_likes)).getText().toString());
        assertEquals(R.drawable.ic_thumb_up_grey_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reviewPhotoSwitchShowsImagesAndOpensPhotos() throws IOException {
        DetailActivity detail = openCard(seedAndOpenHome(), "Cafe");
        View list = detail.findViewById(R.id.details_list);
        assertEquals(View.GONE, row(list, "Bob").findViewById(R.id.show_image).getVisibility());

        View janeRow = row(list, "Jane");
        Switch showImage = janeRow.findViewById(R.id.show_image);
        ImageView image = janeRow.findViewById(R.id.image);
        assertFalse(image.isShown());
        // Jane has three photos, so switching on shows the first image and the third slot but not
        // the fourth.
        showImage.setChecked(true);
        assertTrue(image.isShown());
        assertTrue(janeRow.findViewById(R.id.post_image_three).isShown());
        assertFalse(janeRow.findViewById(R.id.post_image_four).isShown());
        assertEquals(300, loadedWidth(image, 300));

        image.performClick();
        // The tapped row sends its three uris under the place-photo keys; image_four must be
        // present even though Jane has no fourth photo.
        PhotoActivity photo = follow(detail, PhotoActivity.class);
        assertEquals(reviewImages[0], photo.getIntent().getStringExtra("image_main"));
        assertEquals(reviewImages[1], photo.getIntent().getStringExtra("image_two"));
        assertEquals(reviewImages[2], photo.getIntent().getStringExtra("image_three"));
        assertTrue(photo.getIntent().hasExtra("image_four"));

        // Switching off hides the first photo and the second slot again.
        showImage.setChecked(false);
        assertFalse(image.isShown());
        assertFalse(janeRow.findViewById(R.id.post_image_two).isShown());
    }

    @Test
    public void sliderCyclesSwipesAndShowsKeyOnTap() throws IOException {
        DetailActivity detail = openCard(seedAndOpenHome(), "Cafe");
        View janeRow = row(detail.findViewById(R.id.details_list), "Jane");
        ((Switch) janeRow.findViewById(R.id.show_image)).setChecked(true);
        janeRow.findViewById(R.id.image).performClick();
        idle();
        View slider = follow(detail, PhotoActivity.class).findViewById(R.id.slider);
        List<String> keys = Arrays.asList("image_main", "image_two", "image_three");

        String first = shownKey(slider);
        // The slider advances on a ten-second period: at 9700 ms the same slide is shown, and
        // after 300 ms more it has changed.
        idleFor(9700);
        assertEquals(first, shownKey(slider));
        idleFor(300);
        String second = shownKey(slider);
        assertNotEquals(first, second);

        // Dragging left from x 250 to 50 must reach the one key not yet seen, so the three shown
        // keys cover all three.
        swipe(slider, 250, 50);
        String third = shownKey(slider);
        assertEquals(new HashSet<>(keys), new HashSet<>(Arrays.asList(first, second, third)));
        // Dragging right goes back to the second slide.
        swipe(slider, 50, 250);
        assertEquals(second, shownKey(slider));

        swipe(slider, 150, 150); // a tap: no move
        // The tap's toast text is the key of the slide on screen.
        assertEquals(second, lastToast());
        // each slide shows its own image: the review's pictures are 60, 70 and 80 pixels wide
        int width = 60 + 10 * keys.indexOf(second);
        assertEquals(width, loadedWidth(shown(slider, ImageView.class), width));
    }

    @Test
    public void placeWithoutLocationAsksForTheMapOnce() throws IOException {
        // Kiosk has no location, and one second of idling must leave the main looper with nothing
        // queued.
        openCard(seedAndOpenHome(), "Kiosk");
        idleFor(1000);
        // the map was handed over once and nothing more is waiting
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void closingDetailReleasesItsListeners() throws IOException {
        seed();
        // The activity is built directly with the "title" extra, so seed() is enough and Home is
        // never opened.
        ActivityController<DetailActivity> controller =
                Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("title", "Cafe")).setup();
        idleFor(100);
        RecyclerView list = controller.get().findViewById(R.id.details_list);
        // The list and Bob's row are kept so they can still be checked after the activity is
        // destroyed.
        View bobRow = row(list, "Bob");
        controller.destroy();

        // A new review, a like on Bob's review and a sign-out all follow destruction; nothing may
        // start, the list stays at two and Bob's count stays at 0.
        review("ann-uid", "Ann", "Nice", 3f);
        db().child("Likes").child("Cafe").child("bob-uid").child("ann-uid").setValue("like");
        FirebaseAuth.getInstance().signOut();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0", ((TextView) bobRow.findViewById(R.id.post_num_likes)).getText().toString());
    }

    @Test
    public void likeTapLeavesNoListenerBehind() throws IOException {
        // The first tap likes Bob's review, and the later Kiosk write lands between the two taps.
        View list = openCard(seedAndOpenHome(), "Cafe").findViewById(R.id.details_list);
        row(list, "Bob").findViewById(R.id.like).performClick();
        idle();
        // someone likes another place just as I tap Jane's like
        db().child("Likes").child("Kiosk").child("ann-uid").child("bob-uid").setValue("like");
        row(list, "Jane").findViewById(R.id.like).performClick();
        idle();
        // Both likes must end up stored: Bob's from the first tap and Jane's under her own uid as
        // both author and liker.
        assertEquals("like", value(db().child("Likes").child("Cafe").child("bob-uid").child(me)));
        assertEquals("like", value(db().child("Likes").child("Cafe").child(me).child(me)));
    }

    @Test
    public void reusedRowShowsOnlyItsNewReview() throws IOException {
        register("Jane", "jane@example.com", "secret1");
        // Cafe averages 36/12 = 3 and gets twelve reviews, enough for the list to scroll even on
        // the tall screen.
        putRating("Cafe", "Restaurants", 36f, 12, 51.5, -0.12);
        for (int i = 0; i < 12; i++) {
            // Only User0 (uid u10) gets photos; every other review has none.
            review("u" + (10 + i), "User" + i, "Comment " + i, 3f,
                    i == 0 ? new String[] {picture("a", 60), picture("b", 70)} : new String[0]);
        }
        ViewGroup list = start(DetailActivity.class, new Intent().putExtra("title", "Cafe"))
                .findViewById(R.id.details_list);
        // scrolling reuses the first row, switch on, for a review with no photos and no likes
        View first = row(list, "User0");
        ((Switch) first.findViewById(R.id.show_image)).setChecked(true);
        TextView user = first.findViewById(R.id.post_user);
        // The loop scrolls at most 50 steps of 100 pixels, stopping as soon as the kept row view
        // shows a different user.
        for (int i = 0; i < 50 && user.getText().toString().equals("User0"); i++) {
            ((AbsListView) list.getChildAt(0)).scrollListBy(100);
            idle();
        }
        assertNotEquals("User0", user.getText().toString());

        // u10 is User0's uid, so a like on that old review must not reach the reused row.
        db().child("Likes").child("Cafe").child("u10").child("ann-uid").setValue("like");
        idle();
        assertEquals("0", ((TextView) first.findViewById(R.id.post_num_likes)).getText().toString());
        // Although the switch was left on, the row's images must be hidden for its new review.
        assertEquals(View.GONE, first.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.post_image_two).getVisibility());
    }

    /** The first shown view of the given class below {@code root}. */
    private static <T extends View> T shown(View root, Class<T> cls) {
        // The search is depth first and checks the root itself; isShown also requires every
        // ancestor to be visible.
        if (cls.isInstance(root) && root.isShown()) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The description of the slide on screen. */
    private static String shownKey(View slider) {
        // The keys are tried in a fixed order and the first one found wins; null means no slide
        // matched.
        for (String key : new String[] {"image_main", "image_two", "image_three"}) {
            if (find(slider, key) != null) {
                return key;
            }
        }
        return null;
    }

    private static void swipe(View view, float fromX, float toX) {
        // Both events share the down time, with the up 100 ms later at the same y of 200; idle()
        // then runs the work the gesture queued.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for Picasso to put a bitmap of the given width in the view and returns its width. */
    private static int loadedWidth(ImageView view, int width) {
        // The loop runs at most 100 rounds of a 20 ms real sleep and 50 ms of idling, then returns
        // the actual width so a failed assertion shows it.
        for (int i = 0; i < 100 && widthOf(view.getDrawable()) != width; i++) {
            try {
                // A real sleep lets a decode running off the main thread finish, and idleFor then
                // runs the main-thread work it posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(50);
        }
        return widthOf(view.getDrawable());
    }

    private static int widthOf(Drawable drawable) {
        // A null or non-bitmap drawable, such as a placeholder, yields -1, which never equals a
        // real width.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /** A small real PNG in the app's cache folder, as its file: uri. */
    private static String picture(String name, int width) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // Only the width varies between pictures; the height is fixed at 30 and the fill just
        // gives the PNG real pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Stores a review with the keys ReviewActivity writes. */
    private static void review(String uid, String user, String comment, float rating, String... images) {
        DatabaseReference review = db().child("Reviews").child("Cafe").child(uid);
        review.child("name").setValue("Cafe");
        review.child("comment").setValue(comment);
        review.child("rating").setValue(rating);
        review.child("date").setValue("01-02-2024 10:00");
        review.child("category").setValue("Restaurants");
        review.child("uid").setValue(uid);
        review.child("email").setValue(user.toLowerCase() + "@example.com");
        review.child("username").setValue(user);
        // At most four photos fit these keys; a fifth would index past the array.
        String[] keys = {"image_review", "image_review_two", "image_review_three", "image_review_four"};
        for (int i = 0; i < images.length; i++) {
            review.child(keys[i]).setValue(images[i]);
        }
        // Idling after the writes lets listeners see the new review before the caller continues.
        idle();
    }
}
