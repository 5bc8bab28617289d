/*
 * Drives the review screen end to end. Each test registers a user, seeds a rating for "Cafe Roma",
 * opens the review screen through the Home card's detail, fills in a comment and stars, and
 * presses add. It then reads Reviews/Cafe Roma, where the totals (number_ratings,
 * cumulative_ratings, average) sit beside each reviewer's entry keyed by uid. Camera and storage
 * permissions are granted before every test, and photo tests need native graphics to decode the
 * picked files.
 */
package com.welmebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.widget.RatingBar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Adding or changing my review with ReviewActivity, opened from a Home card's detail.
 * Native graphics: the legacy mode cannot decode the picked file shown with setImageURI.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest extends AppTestBase {

    /** The user has granted the camera and storage permissions the screen asks for. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void firstReviewAddsThenSecondReplacesMine() {
        String uid = register("Jane", "jane@example.com", "secret1");
        // The seed is 3 ratings totalling 12, so adding a 5 gives 4 ratings and a total of 17, for
        // an average of 17 / 4 = 4.25.
        putRating("Cafe Roma", "Restaurants", 12f, 3, 0, 0);

        ReviewActivity review = openReview(start(MainActivity.class), "Cafe Roma");
        write(review, "Lovely place", 5f);
        click(review, R.id.add);
        // One read returns both the aggregate fields and this user's entry as a map under the uid.
        Map<?, ?> post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertEquals(4L, post.get("number_ratings"));
        assertEquals(17.0, (Double) post.get("cumulative_ratings"), 0);
        assertEquals(4.25, (Double) post.get("average"), 0);
        Map<?, ?> mine = (Map<?, ?>) post.get(uid);
        assertEquals("Lovely place", mine.get("comment"));
        assertEquals(5.0, (Double) mine.get("rating"), 0);
        assertEquals("Jane", mine.get("username"));
        assertEquals("jane@example.com", mine.get("email"));
        assertEquals("Cafe Roma", mine.get("name"));
        assertEquals("Review Added", lastToast());

        // a later change to my profile writes nothing again
        db().child("Users").child(uid).child("name").setValue("Janet");
        // Idling lets any listener reacting to the profile change run before the read; the totals
        // must still be 4 and 17.
        idle();
        post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertEquals(4L, post.get("number_ratings"));
        assertEquals(17.0, (Double) post.get("cumulative_ratings"), 0);

        // back on Home, the card now counts 4 ratings; a second review replaces my first
        review = openReview(follow(review, MainActivity.class), "Cafe Roma");
        write(review, "Slower lately", 3f);
        click(review, R.id.add);
        // Replacing a review removes the old 5 and adds the new 3 without adding a rating: 17 - 5
        // + 3 = 15 over 4 ratings, and 15 / 4 = 3.75.
        post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertEquals(4L, post.get("number_ratings"));
        assertEquals(15.0, (Double) post.get("cumulative_ratings"), 0);
        assertEquals(3.75, (Double) post.get("average"), 0);
        mine = (Map<?, ?>) post.get(uid);
        assertEquals("Slower lately", mine.get("comment"));
        assertEquals(3.0, (Double) mine.get("rating"), 0);
        assertEquals("Review Changed", lastToast());
        // Changing a review returns to Home just as adding one did.
        follow(review, MainActivity.class);
    }

    @Test
    public void reviewWithPhotosStoresUploadedImages() throws IOException {
        String uid = register("Jane", "jane@example.com", "secret1");
        putRating("Cafe Roma", "Restaurants", 12f, 3, 0, 0);

        ReviewActivity review = openReview(start(MainActivity.class), "Cafe Roma");
        pick(review, R.id.simpleSwitch, 3, 0, 2);
        // Both picked images must show as previews before the review is saved.
        assertPreviews(review, R.id.review_pic, R.id.review_pic_two);
        write(review, "See the menu", 4f);
        click(review, R.id.add);
        // The extra idle gives pending upload callbacks a turn, so the image URLs are written
        // before the database is read.
        idle();

        Map<?, ?> post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertEquals(4L, post.get("number_ratings"));
        Map<?, ?> mine = (Map<?, ?>) post.get(uid);
        assertUploadedJpeg(mine.get("image_review"));
        assertUploadedJpeg(mine.get("image_review_two"));
        // The second slot must hold the upload of photo2.png, and the third slot stays unset
        // because only two files were picked.
        assertTrue(((String) mine.get("image_review_two")).endsWith("/photo2.png"));
        assertNull(mine.get("image_review_three"));
        assertEquals("Review Added", lastToast());
    }

    @Test
    public void unreadablePickIsDropped() throws IOException {
        String uid = register("Jane", "jane@example.com", "secret1");
        putRating("Cafe Roma", "Restaurants", 12f, 3, 0, 0);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file has an image name but not image bytes, so decoding it fails while the file
        // still shows up among the pictures.
        Files.write(new File(dir, "broken.png").toPath(), "not an image".getBytes());

        // a readable photo first, then the broken file (row 0) in its place
        ReviewActivity review = openReview(start(MainActivity.class), "Cafe Roma");
        pick(review, R.id.simpleSwitch, 1, 1);
        click(review, R.id.simpleSwitch);
        pick(review, R.id.simpleSwitch, 1, 0);
        // The failed read also drops the earlier readable pick: the saved review below has no
        // image_review at all.
        assertEquals("The picked images could not be read", lastToast());
        write(review, "See the menu", 4f);
        click(review, R.id.add);
        idle();

        Map<?, ?> post = (Map<?, ?>) value(db().child("Reviews").child("Cafe Roma"));
        assertEquals(4L, post.get("number_ratings"));
        assertNull(((Map<?, ?>) post.get(uid)).get("image_review"));
        assertEquals("Review Added", lastToast());
    }

    @Test
    public void emptyCommentOrRatingWritesNothing() {
        register("Jane", "jane@example.com", "secret1");
        putRating("Cafe Roma", "Restaurants", 12f, 3, 0, 0);
        Object before = value(db().child("Reviews"));

        ReviewActivity review = openReview(start(MainActivity.class), "Cafe Roma");
        write(review, "", 4f);
        click(review, R.id.add);
        assertEquals("Review field cannot be blank", lastToast());
        write(review, "Lovely place", 0f);
        click(review, R.id.add);
        assertEquals("Rating cannot be blank", lastToast());
        // The whole Reviews subtree is compared with the snapshot taken before the screen opened,
        // so no partial write can slip through.
        assertEquals(before, value(db().child("Reviews")));
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    /** Taps the Home card titled {@code title}, then the detail's add button. */
    private static ReviewActivity openReview(MainActivity main, String title) {
        DetailActivity detail = openCard(main, title);
        click(detail, R.id.add);
        return follow(detail, ReviewActivity.class);
    }

    private static void write(Activity review, String comment, float rating) {
        // Sets the stars directly on the RatingBar rather than by touch; passing 0f leaves it
        // unrated.
        type(review, R.id.comment, comment);
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(rating);
    }
}
