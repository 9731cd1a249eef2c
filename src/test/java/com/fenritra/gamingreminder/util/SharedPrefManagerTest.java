/*
 * Tests three parts of SharedPrefManager. The first is the changelog dialog, shown from a
 * SettingsActivity that Robolectric builds, and the intent its neutral button starts. The second
 * is the mapping from region names and numeric region codes to collection keys. The third is
 * storing a set of platform ids and reading it back. Each test starts with TestData.reset.
 */
package com.fenritra.gamingreminder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefManagerTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /** The changelog shows in the manager's context, and its review button opens the store page. */
    @Test
    public void changelogShowsAndLinksToTheReviewPage() {
        // setup() takes the activity through its lifecycle to resumed, so it can host the dialog
        // that the manager shows.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        new SharedPrefManager(settings).showChangeLogDialog();
        // ShadowAlertDialog tracks the most recently shown dialog, which is how the test reaches
        // the dialog that showChangeLogDialog built.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Changelog", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The started intent is read only after TestData.idle, so the assertion does not depend on
        // whether the click starts the activity at once or through posted work.
        TestData.idle();
        // getNextStartedActivity only sees intents started from this activity, so this also shows
        // the link opens from the context that was passed to the manager.
        assertEquals("https://play.google.com/store/apps/details?id=com.fenritra.gamingreminder",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /** Region names map to their collection keys, and stored region codes map back through the names. */
    @Test
    public void regionsMapToCollectionKeys() {
        List<String> names = Arrays.asList("North America", "Europe", "Australia", "New Zealand", "Japan", "China", "Asia");
        List<String> keys = Arrays.asList("north_america", "europe", "australia", "new_zealand", "japan", "china", "asia");
        for (int i = 0; i < names.size(); i++) {
            assertEquals(keys.get(i), SharedPrefManager.getRegionToFilter(names.get(i)));
        }
        // Worldwide has no key of its own and maps to the same key as North America.
        assertEquals("north_america", SharedPrefManager.getRegionToFilter("Worldwide"));

        List<String> byCode = new ArrayList<>();
        // Codes 1 and 2 give Europe and North America, the reverse of the names list, so the
        // expected keys start with europe and then north_america.
        for (int code = 1; code <= 7; code++) {
            byCode.add(SharedPrefManager.getRegionToFilter(SharedPrefManager.getRegionName(code)));
        }
        assertEquals(Arrays.asList("europe", "north_america", "australia", "new_zealand", "japan", "china", "asia"), byCode);
        assertEquals("Worldwide", SharedPrefManager.getRegionName(8));
        assertEquals("", SharedPrefManager.getRegionName(0));
    }

    /** The chosen platforms are stored as a set and read back as the same ids; none stored reads empty. */
    @Test
    public void platformSetRoundTrip() {
        // Before any write, read returns an empty collection rather than null, since isEmpty is
        // called on it directly.
        assertTrue(SharedPrefManager.read(SharedPrefManager.PLATFORM_IDS).isEmpty());

        SharedPrefManager.write(SharedPrefManager.PLATFORM_IDS, new HashSet<>(Arrays.asList(6, 48, 130)));

        // Both sides are turned into HashSets so the order read returns does not matter. The size
        // check below then shows that the read gives no repeated ids.
        assertEquals(new HashSet<>(Arrays.asList(6, 48, 130)),
                new HashSet<>(SharedPrefManager.read(SharedPrefManager.PLATFORM_IDS)));
        assertEquals(3, SharedPrefManager.read(SharedPrefManager.PLATFORM_IDS).size());
    }
}
