/*
 * Exercises SearchActivity against a local stub search server fed from a JSON file of hits.
 * startSearch writes the records, starts the server, and sets the "algolia.hosts" system property
 * to its host before building the activity. type() writes into the search view's text field, and
 * awaitRows polls the main looper and real time, because results arrive asynchronously from the
 * server. tearDown stops whichever server the test started.
 */
package com.fenritra.gamingreminder.activities;

import static com.fenritra.gamingreminder.TestData.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.model.Release;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.algolia.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Set by startSearch and stopped after each test; it stays null if a test fails before
     * startSearch runs.
     */
    private SearchServer server;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The toolbar search opens SearchActivity; three typed characters list each release of each hit with its region, and a row opens the game page. */
    @Test
    public void typedQueryListsEachReleaseWithItsRegionAndOpensTheGamePage() throws Exception {
        TestData.notFirstLaunch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        // The search item is found as a rendered action view in the toolbar, so the click goes
        // through the same view a user taps.
        actionView(main.findViewById(R.id.main_toolbar), R.id.action_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());

        // The first release is region 2 and the second region 1; the titles expect them prefixed
        // North America and Europe, in the hit's own order.
        SearchActivity search = startSearch(opened, hit(1001, "Starfall Odyssey", release(2001, 2), release(2101, 1)));
        type(search, "sta");
        RecyclerView rows = awaitRows(search);
        assertEquals(Arrays.asList("[North America] Starfall Odyssey", "[Europe] Starfall Odyssey"), titles(rows));

        // Row 1 is the Europe release, so the started page must carry release 2101 in
        // "UpcomingRelease".
        rows.getChildAt(1).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(GamePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2101, ((Release) page.getSerializableExtra("UpcomingRelease")).getId());
        // The game document is seeded before GamePageActivity is built, so its load finds the
        // summary.
        TestData.firestore(map("new_games", map("1001", map("id", 1001, "name", "Starfall Odyssey", "summary", "Chart a course."))));
        GamePageActivity game = Robolectric.buildActivity(GamePageActivity.class, page).setup().get();
        TestData.idle();
        assertEquals("Chart a course.", ((TextView) game.findViewById(R.id.summary)).getText().toString());
    }

    /** Two characters send nothing; a hit without "releases" ends the parsing, keeping the rows of earlier hits. */
    @Test
    public void shortQuerySendsNothingAndHitWithoutReleasesStopsParsing() throws Exception {
        // This middle hit has no "releases" key; the third hit after it must not produce rows.
        Map<String, Object> noReleases = map("objectID", "1002", "data", map("game", map("id", 1002, "name", "Starfall Remnant")));
        SearchActivity search = startSearch(new Intent(TestData.context(), SearchActivity.class),
                hit(1001, "Starfall Odyssey", release(2001, 2)), noReleases, hit(1003, "Starfall Tactics", release(2003, 2)));

        type(search, "st");
        // Ten rounds of idle plus 20 ms give any request that was sent time to finish before the
        // empty list is checked.
        for (int i = 0; i < 10; i++) {
            TestData.idle();
            Thread.sleep(20);
        }
        RecyclerView rows = search.findViewById(R.id.search_result_list);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar_search).getVisibility());

        type(search, "sta");
        rows = awaitRows(search);
        assertEquals(Arrays.asList("[North America] Starfall Odyssey"), titles(rows));
        // Exactly one row: the first hit's single release, and nothing from either later hit.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar_search).getVisibility());
    }

    /** A query typed before the last one's results arrive lists only the last query's rows. */
    @Test
    public void quickerQueryReplacesTheEarlierOnesResults() throws Exception {
        SearchActivity search = startSearch(new Intent(TestData.context(), SearchActivity.class),
                hit(1001, "Starfall Odyssey", release(2001, 2)));
        type(search, "sta");
        // "star" is typed before any result for "sta" has arrived. Both match the same hit, so a
        // second row here would mean the earlier query's results were also listed.
        type(search, "star");
        RecyclerView rows = awaitRows(search);
        // The extra wait lets any late response for "sta" arrive before the single-row check.
        for (int i = 0; i < 10; i++) {
            TestData.idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("[North America] Starfall Odyssey"), titles(rows));
    }

    @SafeVarargs
    private final SearchActivity startSearch(Intent intent, Map<String, Object>... records) throws Exception {
        // The stub reads its records from this file as one JSON array, written by Jackson from the
        // given maps.
        File file = File.createTempFile("records", ".json");
        file.deleteOnExit();
        new ObjectMapper().writeValue(file, Arrays.asList(records));
        server = SearchServer.start(file);
        // The property must be set before the activity is built, so its search client points at
        // the stub's host.
        System.setProperty("algolia.hosts", server.host());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TestData.idle();
        return search;
    }

    private static Map<String, Object> hit(long gameId, String name, Object... releases) {
        // objectID is the game id as a string; data holds the game with a cover image id of "co"
        // plus the id, and its list of releases.
        return map("objectID", String.valueOf(gameId), "data", map(
                "game", map("id", gameId, "name", name, "cover", map("image_id", "co" + gameId)),
                "releases", Arrays.asList(releases)));
    }

    private static Map<String, Object> release(long id, int region) {
        // Borrows the date fields and platforms of a releaseDoc 20 days ahead on platform 6, then
        // adds the region and updated_at the search hits carry.
        Map<String, Object> doc = TestData.releaseDoc(id, 0, "", 20, 6);
        return map("id", id, "date", doc.get("date"), "human", doc.get("human"), "m", doc.get("m"),
                "y", doc.get("y"), "region", region, "platforms", doc.get("platforms"), "updated_at", 1700000000L);
    }

    private static void type(SearchActivity search, String text) {
        MaterialSearchView searchView = search.findViewById(R.id.search_view);
        ((EditText) searchView.getChildAt(1)).setText(text);
    }

    private static RecyclerView awaitRows(SearchActivity search) throws InterruptedException {
        RecyclerView rows = search.findViewById(R.id.search_result_list);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until rows appear and the progress bar is hidden, so the rows checked are final;
        // it gives up after 10 s and fails with a message.
        while ((rows.getChildCount() == 0 || search.findViewById(R.id.progressBar_search).getVisibility() == View.VISIBLE)
                && System.currentTimeMillis() < deadline) {
            TestData.idle();
            Thread.sleep(20);
        }
        assertTrue("no search rows within 10 s", rows.getChildCount() > 0);
        return rows;
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Reads only attached children, in screen order, and not every adapter position.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static View actionView(View root, int itemId) {
        // Depth-first search for the action view whose menu item has the given id; returns null
        // when no view in the tree matches.
        if (root instanceof ActionMenuItemView && ((ActionMenuItemView) root).getItemData().getItemId() == itemId) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = actionView(((ViewGroup) root).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
