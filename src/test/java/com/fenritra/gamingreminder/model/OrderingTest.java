/*
 * Sorts small unordered lists with Collections.sort to check the natural ordering of Like (highest
 * star count first) and Release (earliest date first). Each test first calls TestData.reset.
 */
package com.fenritra.gamingreminder.model;

import static org.junit.Assert.assertEquals;

import com.fenritra.gamingreminder.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /** Trending likes sort with the highest star count first. */
    @Test
    public void likesSortHighestStarCountFirst() {
        List<Like> likes = new ArrayList<>();
        for (int stars : new int[]{3, 12, 0, 7}) {
            Like like = new Like();
            like.setStarCount(stars);
            likes.add(like);
        }
        // Collections.sort uses Like's own compareTo. Sorting the input 3, 12, 0, 7 into 12, 7, 3,
        // 0 shows that order is descending.
        Collections.sort(likes);

        List<Integer> stars = new ArrayList<>();
        for (Like like : likes) {
            stars.add(like.getStarCount());
        }
        assertEquals(Arrays.asList(12, 7, 3, 0), stars);
    }

    /** Releases sort by date, earliest first. */
    @Test
    public void releasesSortEarliestFirst() {
        // The ids and names go in ascending order, but the last releaseDoc arguments are 9, -2, 4.
        // The expected order 2, 3, 1 follows those arguments ascending, so the sort must reorder
        // the list.
        List<Release> releases = new ArrayList<>(Arrays.asList(
                TestData.release(TestData.releaseDoc(1, 10, "Alpha", 9)),
                TestData.release(TestData.releaseDoc(2, 20, "Bravo", -2)),
                TestData.release(TestData.releaseDoc(3, 30, "Charlie", 4))));
        Collections.sort(releases);

        assertEquals(2, releases.get(0).getId());
        assertEquals(3, releases.get(1).getId());
        assertEquals(1, releases.get(2).getId());
    }
}
