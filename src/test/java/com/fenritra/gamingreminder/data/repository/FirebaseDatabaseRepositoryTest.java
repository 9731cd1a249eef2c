/*
 * Checks which releases ReleasesRepository delivers for a region, a month key and a list of
 * platform ids, using releases seeded into TestData's Firestore collections. onDay turns a day of
 * the current month into the day offset releaseDoc expects, so the queried month is always the
 * current one.
 */
package com.fenritra.gamingreminder.data.repository;

import static com.fenritra.gamingreminder.TestData.map;
import static org.junit.Assert.assertEquals;

import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.model.Release;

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
public class FirebaseDatabaseRepositoryTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /** The month's releases of the region: all by date, one platform by date, several merged once each. */
    @Test
    public void releaseQueriesFollowThePlatformChoice() throws Exception {
        Map<String, Object> both = TestData.releaseDoc(1, 10, "Alpha", onDay(20), 6, 48);
        Map<String, Object> ps = TestData.releaseDoc(2, 20, "Bravo", onDay(5), 6);
        Map<String, Object> xbox = TestData.releaseDoc(3, 30, "Charlie", onDay(12), 48);
        // Day 5 plus 31 days lands in the next month whatever this month's length, so Delta must
        // be left out.
        Map<String, Object> nextMonth = TestData.releaseDoc(4, 40, "Delta", onDay(5) + 31, 6, 48);
        // Echo is in the right month but under new_europe, another region.
        Map<String, Object> europe = TestData.releaseDoc(5, 50, "Echo", onDay(7), 6, 48);
        TestData.firestore(map(
                "new_north_america", map("1", both, "2", ps, "3", xbox, "4", nextMonth),
                "new_europe", map("5", europe)));
        // The month key is taken from a seeded document so it matches how the data stores it.
        String month = (String) both.get("m_y");

        // No platforms means every release of the month in the region, by date: Bravo on the 5th,
        // Charlie on the 12th, Alpha on the 20th.
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(load(month)));
        assertEquals(Arrays.asList(3L, 1L), ids(load(month, 48)));
        List<Long> merged = ids(load(month, 6, 48));
        // Alpha is on both platforms yet must appear once; only membership is compared because no
        // merge order is asserted.
        assertEquals(3, merged.size());
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)), new HashSet<>(merged));
    }

    /**
     * With no platform arguments the repository gets an empty list.
     */
    private static List<Release> load(String month, Integer... platforms) {
        final List<Release> releases = new ArrayList<>();
        new ReleasesRepository("North America", month, new ArrayList<>(Arrays.asList(platforms)))
                .addReleaseListener(new FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Release>() {
                    @Override
                    public void onSuccess(List<Release> list) {
                        releases.addAll(list);
                    }

                    @Override
                    public void onError(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        TestData.idle();
        return releases;
    }

    /**
     * Negative for days already past this month, which still fall in the current month.
     */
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
