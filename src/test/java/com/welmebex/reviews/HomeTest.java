/*
 * Exercises MainActivity's Home tab: card order, opening the detail, pull-to-refresh paging, live
 * and submitted search, the near-me map, the invite menu and the add button. Tests seed places
 * with putRating, start MainActivity and read cards by walking the grid's laid-out children. Taps
 * are checked through the intent they started, and search results by starting SearchActivity with
 * that intent. The live filter runs on another thread, so awaitTitles polls; the other paths use
 * idle or idleFor to run queued main-thread work.
 */
package com.welmebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Home tab, its search, its menu and its FAB. */
@Config(qualifiers = "h2000dp") // tall enough that every card of a test is on screen
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsCardsBestFirstAndTapOpensDetail() {
        register("Jane", "jane@example.com", "secret1");
        MainActivity empty = start(MainActivity.class);
        // getLatestDialog must return a dialog here, and that dialog must already be closed once
        // the empty list is on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(empty.findViewById(R.id.todo_list_empty_view).isShown());

        putRating("Cafe", "Food", 6, 2, 0, 0);
        putRating("Acme", "Shops", 5, 1, 0, 0);
        putRating("Bistro", "Food", 9, 2, 0, 0);
        MainActivity main = start(MainActivity.class);

        // Averages are 5/1 = 5.0, 9/2 = 4.5 and 6/2 = 3.0, so best first gives Acme, Bistro, Cafe.
        assertEquals(Arrays.asList("Acme|Shops|5.0|1", "Bistro|Food|4.5|2", "Cafe|Food|3.0|2"),
                cards(main));
        assertEquals(View.GONE, main.findViewById(R.id.todo_list_empty_view).getVisibility());

        // Card 1 is Bistro, the second card in best-first order.
        cardViews(main).get(1).performClick();
        Intent detail = follow(main, DetailActivity.class).getIntent();
        assertEquals("Bistro", detail.getStringExtra("title"));
        assertEquals("Food", detail.getStringExtra("category"));
        assertEquals(4.5f, detail.getFloatExtra("average", 0), 0);
        // cumul and number arrive exactly as given to putRating, with the average at 9/2 = 4.5.
        assertEquals(9f, detail.getFloatExtra("cumul", 0), 0);
        assertEquals(2, detail.getIntExtra("number", 0));
        assertEquals("0700 000000", detail.getStringExtra("contact"));
    }

    @Test
    public void pullToRefreshLoadsTenMore() {
        register("Jane", "jane@example.com", "secret1");
        for (int i = 1; i <= 12; i++) {
            // Averages run from (4+2)/10 = 0.6 up to (48+2)/10 = 5.0 and are all distinct, so the
            // first page of ten runs from Place 12 down to Place 3.
            putRating("Place " + i, "Food", 4 * i + 2, 10, 0, 0); // averages 0.6 ... 5.0
        }
        MainActivity main = start(MainActivity.class);
        List<String> titles = titles(main);
        assertEquals(10, titles.size());
        assertEquals("Place 12", titles.get(0));
        assertEquals("Place 3", titles.get(9));

        View refresh = main.findViewById(R.id.refresh);
        float x = refresh.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch goes down at y 20 and is dragged to 400 before release, a pull long enough to
        // trigger refresh on the refresh view.
        float[] ys = {20, 60, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
            refresh.dispatchTouchEvent(e);
            // Each event is recycled after dispatch because it came from MotionEvent.obtain.
            e.recycle();
        }
        idleFor(100);

        titles = titles(main);
        assertEquals(12, titles.size());
        assertEquals("Place 12", titles.get(0));
        // The second page adds the remaining two, Place 2 (1.0) and then Place 1 (0.6).
        assertEquals(Arrays.asList("Place 2", "Place 1"), titles.subList(10, 12));

        // only the latest page's query adds a new place, once
        putRating("Place 13", "Food", 45, 10, 0, 0);
        // Place 13 averages 4.5; a count of 13 with 13 distinct titles shows it was added exactly
        // once.
        titles = titles(main);
        assertEquals(13, titles.size());
        assertEquals(13, new HashSet<>(titles).size());
    }

    @Test
    public void typingFiltersCardsByNameIgnoringCase() {
        register("Jane", "jane@example.com", "secret1");
        putRating("Acme Corp", "Shops", 4, 1, 0, 0);
        putRating("Cafe Lac", "Food", 3, 1, 0, 0);
        putRating("Bistro", "Food", 2, 1, 0, 0);
        MainActivity main = start(MainActivity.class);
        SearchView search = searchView(main);

        // "aC" matches Acme Corp and Cafe Lac as a case-insensitive substring, but not Bistro.
        search.setQuery("aC", false);
        awaitTitles(main, Arrays.asList("Acme Corp", "Cafe Lac"));

        search.setQuery("zz", false);
        awaitTitles(main, Collections.<String>emptyList());
        // The empty text is searched across the whole window and must read exactly once.
        assertEquals(Collections.singletonList("Press enter to search"), texts(main.getWindow().getDecorView(), R.id.empty));

        // Clearing the query brings back all three cards in best-first order (4, 3, 2).
        search.setQuery("", false);
        awaitTitles(main, Arrays.asList("Acme Corp", "Cafe Lac", "Bistro"));
    }

    @Test
    public void submittingSearchShowsNameOrCategoryMatches() {
        register("Jane", "jane@example.com", "secret1");
        putRating("Acme Corp", "Shops", 4, 1, 0, 0);
        putRating("ACME Tools", "Shops", 3, 1, 0, 0);
        putRating("Bistro", "Food", 2, 1, 0, 0);
        putRating("Food Hall", "Shops", 3, 1, 0, 0);
        MainActivity main = start(MainActivity.class);
        SearchView search = searchView(main);

        // "cme" matches Acme Corp and ACME Tools by name, and no place has it as a category.
        SearchActivity byName = submit(main, search, "cme");
        putRating("Kiosk", "Shops", 3, 1, 0, 0); // a later change lists nothing twice
        // filter_list holds category matches and stays empty; name matches go to review_list with
        // ACME Tools first.
        assertEquals(Collections.emptyList(), texts(byName.findViewById(R.id.filter_list), R.id.post_title));
        assertEquals(Arrays.asList("ACME Tools", "Acme Corp"),
                texts(byName.findViewById(R.id.review_list), R.id.post_title));
        assertTrue(byName.findViewById(R.id.titleTwo).isShown());

        // a name that holds the text does not stand in for the category
        SearchActivity byCategory = submit(main, search, "Food");
        // Bistro matches "Food" as its category; Food Hall matches only by name and so appears
        // only in review_list.
        assertEquals(Collections.singletonList("Bistro"),
                texts(byCategory.findViewById(R.id.filter_list), R.id.post_title));
        assertEquals(Collections.singletonList("Food Hall"),
                texts(byCategory.findViewById(R.id.review_list), R.id.post_title));
        assertTrue(byCategory.findViewById(R.id.title).isShown());
        assertEquals(Collections.emptyList(), texts(byCategory.getWindow().getDecorView(), R.id.empty));

        // "zzz" matches nothing, so no title appears anywhere and the empty text says so.
        SearchActivity none = submit(main, search, "zzz");
        assertEquals(Collections.emptyList(), texts(none.getWindow().getDecorView(), R.id.post_title));
        assertEquals(Collections.singletonList("No results found"), texts(none.getWindow().getDecorView(), R.id.empty));
    }

    @Test
    public void nearMeCentresOnDeviceAndMarksPlacesWithLocation() {
        register("Jane", "jane@example.com", "secret1");
        putRating("Acme", "Shops", 5, 1, 51.5, -0.12);
        putRating("Bistro", "Food", 4, 1, 0, 0);
        putRating("Cafe", "Food", 3, 1, 48.85, 2.35);
        // The permission is granted and a fix is simulated before the activity starts, so the map
        // can centre on 51.0, -1.0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.0);
        here.setLongitude(-1.0);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(here);

        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_near);
        MapsActivity maps = follow(main, MapsActivity.class);
        idleFor(100);

        SupportMapFragment map = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        List<String> lines = Arrays.asList(((TextView) map.getView()).getText().toString().split("\n"));
        // The first line gives the camera centre and zoom; markers follow only for places with
        // coordinates, so Bistro at 0, 0 is left out.
        assertEquals("51.0, -1.0 zoom 15.0", lines.get(0));
        assertEquals(Arrays.asList("Acme (51.5, -0.12)", "Cafe (48.85, 2.35)"), lines.subList(1, lines.size()));
    }

    @Test
    public void inviteFromEitherMenuOpensShareChooser() {
        register("Jane", "jane@example.com", "secret1");
        MainActivity main = start(MainActivity.class);
        // Invite is tried from Home's menu and then from the Categories tab's menu, and each must
        // start exactly one chooser.
        shadowOf(main).clickMenuItem(R.id.action_invite);
        assertShareChooser(shadowOf(main).getNextStartedActivity());

        click(main, R.id.tab_categories);
        shadowOf(main).clickMenuItem(R.id.action_invite);
        assertShareChooser(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fabOpensAdd() {
        register("Jane", "jane@example.com", "secret1");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.fab);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
    }

    private static void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }

    private static SearchView searchView(Activity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_app_toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private static SearchActivity submit(Activity main, SearchView search, String text) {
        // Passing true submits the query as well as setting it.
        search.setQuery(text, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The submitted text travels as the "category" extra, whether it matches a name or a
        // category.
        assertEquals(text, intent.getStringExtra("category"));
        return start(SearchActivity.class, intent);
    }

    /** The Home grid's cards on screen, in the order the user sees them. */
    private static List<View> cardViews(Activity main) {
        ViewGroup list = (ViewGroup) main.findViewById(R.id.review_list);
        List<View> cards = new ArrayList<>();
        // A hidden list yields no cards, so the empty state reads as an empty list.
        if (list.isShown()) {
            // Only cards laid out as children of the list's first child are counted, which is why
            // the screen is made tall.
            ViewGroup grid = (ViewGroup) list.getChildAt(0);
            for (int i = 0; i < grid.getChildCount(); i++) {
                cards.add(grid.getChildAt(i));
            }
        }
        return cards;
    }

    /** Each card as "title|category|stars|number of ratings". */
    private static List<String> cards(Activity main) {
        List<String> out = new ArrayList<>();
        for (View card : cardViews(main)) {
            // The stars value is the RatingBar's float, so 4.5 prints as "4.5" and 5 as "5.0".
            out.add(((TextView) card.findViewById(R.id.post_title)).getText() + "|"
                    + ((TextView) card.findViewById(R.id.post_cat)).getText() + "|"
                    + ((RatingBar) card.findViewById(R.id.rating)).getRating() + "|"
                    + ((TextView) card.findViewById(R.id.post_number)).getText());
        }
        return out;
    }

    private static List<String> titles(Activity main) {
        List<String> out = new ArrayList<>();
        for (View card : cardViews(main)) {
            out.add(((TextView) card.findViewById(R.id.post_title)).getText().toString());
        }
        return out;
    }

    /** The filter runs on a worker thread: waits a bounded time for its result to be shown. */
    private static void awaitTitles(Activity main, List<String> expected) {
        // The loop runs at most 100 rounds of a 10 ms sleep and 50 ms of idling, after which the
        // final assertion reports the titles actually shown.
        for (int i = 0; i < 100 && !titles(main).equals(expected); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(50);
        }
        assertEquals(expected, titles(main));
    }
}
