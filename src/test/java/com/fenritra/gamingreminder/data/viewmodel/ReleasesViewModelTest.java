/*
 * Checks that ReleasesViewModel keeps one LiveData per month, serves it from cache, and reloads it
 * only on updateAllReleasesList(true), reading platforms and region from SharedPrefManager at that
 * point. The store is reseeded between steps, so an unchanged value shows the cache was used.
 */
package com.fenritra.gamingreminder.data.viewmodel;

import static com.fenritra.gamingreminder.TestData.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.arch.lifecycle.MutableLiveData;

import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReleasesViewModelTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /** A month's list is cached until updateAllReleasesList(true), which reloads it with the saved platforms and region. */
    @Test
    public void monthListIsCachedUntilPreferencesChange() throws Exception {
        Map<String, Object> alpha = TestData.releaseDoc(1, 10, "Alpha", onDay(10), 6);
        Map<String, Object> bravo = TestData.releaseDoc(2, 20, "Bravo", onDay(15), 48);
        Map<String, Object> charlie = TestData.releaseDoc(3, 30, "Charlie", onDay(20), 6);
        Map<String, Object> echo = TestData.releaseDoc(5, 50, "Echo", onDay(7), 6);
        String month = (String) alpha.get("m_y");
        TestData.firestore(map("new_north_america", map("1", alpha)));
        ReleasesViewModel viewModel = new ReleasesViewModel();
        // The first request loads from the store, which holds only Alpha.
        MutableLiveData<List<Release>> releases = viewModel.getUpcomingReleases(month);
        TestData.idle();
        assertEquals(Arrays.asList(1L), ids(releases.getValue()));

        // Reseeded with Bravo on platform 48, Charlie on 6 and Echo in Europe; none should show
        // before a reload.
        TestData.firestore(map("new_north_america", map("1", alpha, "2", bravo, "3", charlie),
                "new_europe", map("5", echo)));
        assertSame(releases, viewModel.getUpcomingReleases(month));
        // false leaves the cached list as it was.
        viewModel.updateAllReleasesList(false);
        TestData.idle();
        assertEquals(Arrays.asList(1L), ids(releases.getValue()));

        // Saving platforms 6 and 48 lets Bravo through on the next reload.
        SharedPrefManager.write(SharedPrefManager.PLATFORM_IDS, new HashSet<>(Arrays.asList(6, 48)));
        viewModel.updateAllReleasesList(true);
        TestData.idle();
        // Ordered by day: the 10th, 15th and 20th.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(releases.getValue()));

        // Switching the saved region to Europe leaves only Echo.
        SharedPrefManager.write(SharedPrefManager.KEY_PREF_REGION, "Europe");
        viewModel.updateAllReleasesList(true);
        TestData.idle();
        assertEquals(Arrays.asList(5L), ids(releases.getValue()));
        // Reloads refill the same LiveData, so existing observers keep receiving updates.
        assertSame(releases, viewModel.getUpcomingReleases(month));
    }

    private static int onDay(int dayOfMonth) {
        return dayOfMonth - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private static List<Long> ids(List<Release> releases) {
        List<Long> ids = new ArrayList<>();
        for (Release release : releases) {
            ids.add(release.getId());
        }
        return ids;
    }
}
