/*
 * Exercises browsing from the Categories tab: each test seeds places with putRating, starts
 * MainActivity, picks a spinner entry and follows the activity the button started, then reads back
 * the listed titles. The expected averages are the third putRating argument divided by the fourth,
 * so 8f over 2 lists as 4.0. The rating checks pin down which averages each bucket holds. The last
 * test destroys each list screen before writing and checks that its adapter count does not change.
 */
package com.welmebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Browsing by category and by rating from the Categories tab. */
public class BrowseTest extends AppTestBase {

    @Test
    public void categoryListsOnlyThatCategory() {
        register("Jane", "jane@example.com", "secret1");
        // Two Hotels places and one Banks place are stored; nothing is stored under Health, which
        // drives the empty-view check below.
        putRating("Grand", "Hotels", 8f, 2, 0, 0);
        putRating("Piggy Bank", "Banks", 3f, 1, 0, 0);
        putRating("Seaview", "Hotels", 5f, 1, 0, 0);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_categories);

        // The category spinner's choice reaches FilterActivity as the "category" extra once submit
        // is pressed.
        FilterActivity hotels = pick(main, R.id.category, "Hotels", R.id.submit, FilterActivity.class);
        assertEquals("Hotels", hotels.getIntent().getStringExtra("category"));
        // Piggy Bank is a Banks place and must not appear; the two hotels are expected in exactly
        // this order.
        assertEquals(Arrays.asList("Grand", "Seaview"), titles(hotels));
        assertEquals(View.GONE, hotels.findViewById(R.id.todo_list_empty_view).getVisibility());

        // Health has no places, so the list is empty and R.id.empty must be on screen instead.
        FilterActivity health = pick(main, R.id.category, "Health", R.id.submit, FilterActivity.class);
        assertEquals(Collections.emptyList(), titles(health));
        assertTrue(health.findViewById(R.id.empty).isShown());
    }

    @Test
    public void ratingListsPlacesOfThatBucket() {
        register("Jane", "jane@example.com", "secret1");
        putRating("Grand", "Hotels", 8f, 2, 0, 0);
        putRating("Corner", "Shops", 7f, 2, 0, 0);
        putRating("Seaview", "Hotels", 5f, 1, 0, 0);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_categories);

        // The rating spinner's "4" and the view button start ViewActivity with the float extra
        // "rate".
        ViewActivity four = pick(main, R.id.rating, "4", R.id.view, ViewActivity.class);
        assertEquals(4f, four.getIntent().getFloatExtra("rate", 0), 0);
        // Grand averages 8/2 = 4.0 and is listed, while Corner (7/2 = 3.5) and Seaview (5/1 = 5.0)
        // are not.
        assertEquals(Collections.singletonList("Grand"), titles(four));
    }

    @Test
    public void ratingBucketsHoldTheirAveragesOnly() {
        // No user is registered here because listedFor starts ViewActivity directly, without going
        // through MainActivity.
        putRating("One", "Shops", 1f, 1, 0, 0);
        putRating("OnePointThree", "Shops", 13f, 10, 0, 0);
        putRating("ThreeAndHalf", "Shops", 7f, 2, 0, 0);
        putRating("ThreePointSix", "Shops", 18f, 5, 0, 0);
        putRating("Four", "Shops", 8f, 2, 0, 0);
        putRating("JustAboveFour", "Shops", 49f, 12, 0, 0);
        putRating("Five", "Shops", 5f, 1, 0, 0);

        // Each bucket r is expected to hold averages above r - 0.5 up to r: One is 1/1 = 1.0 and
        // OnePointThree is 13/10 = 1.3, which falls in 1.5.
        assertEquals(Collections.singletonList("One"), listedFor(1f));
        assertEquals(Collections.singletonList("OnePointThree"), listedFor(1.5f));
        assertEquals(Collections.singletonList("ThreeAndHalf"), listedFor(3.5f));
        // Bucket 4 holds both 18/5 = 3.6 and 8/2 = 4.0, in this order, while ThreeAndHalf (7/2 =
        // 3.5) stays in 3.5.
        assertEquals(Arrays.asList("ThreePointSix", "Four"), listedFor(4f));
        // 49/12 is about 4.083, just over 4, so it moves up to the 4.5 bucket.
        assertEquals(Collections.singletonList("JustAboveFour"), listedFor(4.5f));
        assertEquals(Collections.singletonList("Five"), listedFor(5f));
    }

    @Test
    public void closedResultListsStopListening() {
        putRating("Four", "Shops", 8f, 2, 0, 0);
        // setup() runs create, start and resume, so each screen has issued its query before idle()
        // lets the results arrive.
        ActivityController<ViewActivity> byRate =
                Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("rate", 4f)).setup();
        ActivityController<SearchActivity> bySearch =
                Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("category", "Shops")).setup();
        ActivityController<FilterActivity> byCategory =
                Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra("category", "Shops")).setup();
        idle();
        // The controllers walk the normal teardown order of pause, stop and destroy.
        byRate.pause().stop().destroy();
        bySearch.pause().stop().destroy();
        byCategory.pause().stop().destroy();

        // Corner is another Shops place averaging 4.0, so a listener still attached would add it
        // to all three lists; each count must stay at 1.
        putRating("Corner", "Shops", 8f, 2, 0, 0);
        assertEquals(1, rows(byRate.get(), R.id.category_list));
        assertEquals(1, rows(bySearch.get(), R.id.filter_list));
        assertEquals(1, rows(byCategory.get(), R.id.category_list));
    }

    private static int rows(Activity activity, int listId) {
        // The adapter's count is read instead of the child views, so rows laid out off screen
        // still count.
        return ((EmptyRecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Chooses {@code label} in the spinner, presses the button and opens what it started. */
    private static <T extends Activity> T pick(MainActivity main, int spinnerId, String label,
                                               int buttonId, Class<T> expected) {
        Spinner spinner = main.findViewById(spinnerId);
        // The loop does not stop at a match, so a label that appears twice selects the last one; a
        // missing label leaves the current selection in place.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
        click(main, buttonId);
        return follow(main, expected);
    }

    private static List<String> listedFor(float rate) {
        // The rate is put as a float so that ViewActivity's getFloatExtra("rate", ...) finds it.
        return titles(start(ViewActivity.class, new Intent().putExtra("rate", rate)));
    }

    private static List<String> titles(Activity activity) {
        // FilterActivity and ViewActivity both list their places under R.id.category_list.
        return texts(activity.findViewById(R.id.category_list), R.id.post_title);
    }
}
