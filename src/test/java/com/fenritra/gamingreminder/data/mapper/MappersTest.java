/*
 * Checks the mappers that turn stored documents into Release, Game and Like objects by seeding
 * TestData's Firestore or Realtime Database data and reading results through the repositories'
 * callbacks. Dates arrive in seconds and come out in milliseconds, missing nested objects map to
 * null, and ReleasesMapper remembers per instance which releases it already returned. Each onError
 * rethrows and TestData.idle runs pending reads before the assertions, so an error or an
 * undelivered result fails the test.
 */
package com.fenritra.gamingreminder.data.mapper;

import static com.fenritra.gamingreminder.TestData.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.data.entity.GameEntity;
import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;
import com.fenritra.gamingreminder.data.repository.GameRepository;
import com.fenritra.gamingreminder.data.repository.TrendingRepository;
import com.fenritra.gamingreminder.model.Company;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Like;
import com.fenritra.gamingreminder.model.Release;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MappersTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /** A release document becomes a Release in milliseconds, with its game and cover only when present. */
    @Test
    public void releaseMapperScalesDatesAndKeepsOptionalGame() {
        // Release 1 of game 10, five days out, on platforms 6 and 48.
        Map<String, Object> doc = TestData.releaseDoc(1, 10, "Alpha", 5, 6, 48);
        Release release = TestData.release(doc);
        // The stored date is in seconds and the mapper multiplies it by 1000.
        assertEquals((long) doc.get("date") * 1000L, release.getDate());
        assertEquals(1700000000000L, release.getUpdatedAt());
        assertEquals(Arrays.asList(6, 48), release.getPlatforms());
        assertEquals("Alpha", release.getGame().getName());
        // The cover image id "co10" comes from releaseDoc for game 10.
        assertEquals("co10", release.getGame().getCover().getImage_id());

        // A game map without a "cover" key still yields a game, only with no cover.
        doc.put("game", map("id", 10, "name", "Alpha"));
        assertEquals("Alpha", TestData.release(doc).getGame().getName());
        assertNull(TestData.release(doc).getGame().getCover());

        // Without the "game" key the release has no game at all.
        doc.remove("game");
        assertNull(TestData.release(doc).getGame());
    }

    /** A game document gives dates in milliseconds, its category name and companies split by role. */
    @Test
    public void gameMapperNamesCategoryAndSplitsCompanies() throws Exception {
        // One game document, id 77, with times in seconds, category 2 and three companies: a
        // developer only, a publisher only, and one flagged as both.
        TestData.firestore(map("new_games", map("77", map("id", 77, "name", "Omega",
                "first_release_date", 1900000000L, "updated_at", 1700000000L, "category", 2,
                "involved_companies", Arrays.asList(
                        map("company", map("id", 1, "name", "Dev"), "developer", true, "publisher", false),
                        map("company", map("id", 2, "name", "Pub", "logo", map("image_id", "lg2")), "developer", false, "publisher", true),
                        map("company", map("id", 3, "name", "Both"), "developer", true, "publisher", true)),
                "release_dates", Arrays.asList(map("date", 1900000000L, "platform", 48, "region", 2))))));
        final List<Game> games = new ArrayList<>();
        // GameRepository(77) reads that document and hands the mapped Game to onSuccess.
        new GameRepository(77).addGameListener(new FirebaseDatabaseRepository.FirebaseDatabaseSingleRepositoryCallback<Game>() {
            @Override
            public void onSuccess(Game game) {
                games.add(game);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        TestData.idle();

        Game game = games.get(0);
        // 1900000000 seconds becomes 1900000000000 ms, and each nested release date gets the same
        // scaling.
        assertEquals(1900000000000L, game.getFirstReleaseDate());
        assertEquals(1700000000000L, game.getUpdatedAt());
        assertEquals(1900000000000L, game.getReleaseDates().get(0).getDate());
        // Category 2 is named "Expansion".
        assertEquals("Expansion", game.getCategory());
        // A company flagged both ways appears in both lists, each list in document order.
        assertEquals(Arrays.asList("Dev", "Both"), names(game.getDevelopers()));
        assertEquals(Arrays.asList("Pub", "Both"), names(game.getPublishers()));

        List<String> categories = new ArrayList<>();
        // Categories 0 to 4 have names while 5 maps to the empty string; a bare GameEntity is
        // enough for GameMapper to map.
        for (int category = 0; category <= 5; category++) {
            GameEntity entity = new GameEntity();
            entity.setCategory(category);
            categories.add(new GameMapper().map(entity).getCategory());
        }
        assertEquals(Arrays.asList("Main game", "DLC / Addon", "Expansion", "Bundle", "Standalone expansion", ""), categories);
    }

    /** Trending likes keep their star count and release (in milliseconds); a like without release has none. */
    @Test
    public void trendingMapperMapsLikesWithOptionalRelease() throws Exception {
        Map<String, Object> doc = TestData.releaseDoc(1, 10, "Alpha", 5, 6);
        // Two likes under likes/new_north_america: "a" with 9 stars and a release, "b" with 3
        // stars and none.
        TestData.database(map("likes", map("new_north_america", map(
                "a", map("starCount", 9, "release", doc),
                "b", map("starCount", 3)))));
        final List<Like> likes = new ArrayList<>();
        // The region "North America" reads the new_north_america node seeded above.
        new TrendingRepository("North America").addTrendingListener(new FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Like>() {
            @Override
            public void onSuccess(List<Like> list) {
                likes.addAll(list);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        TestData.idle();

        assertEquals(2, likes.size());
        // "b" comes back first although "a" comes before it by key.
        assertEquals(3, likes.get(0).getStarCount());
        assertNull(likes.get(0).getRelease());
        // With no release the release id falls back to 0.
        assertEquals(0, likes.get(0).getReleaseID());
        assertEquals(9, likes.get(1).getStarCount());
        assertEquals(1, likes.get(1).getReleaseID());
        // The nested release goes through the same seconds-to-milliseconds scaling.
        assertEquals((long) doc.get("date") * 1000L, likes.get(1).getRelease().getDate());
        assertEquals("Alpha", likes.get(1).getRelease().getGame().getName());
    }

    /** One mapper instance leaves out releases it already returned, across snapshots; a new one does not. */
    @Test
    public void mapListDropsReleasesSeenByTheSameMapper() throws Exception {
        // Release 1 is on platform 6 only and release 2 on platform 48 only.
        TestData.firestore(map("new_north_america", map(
                "1", TestData.releaseDoc(1, 10, "Alpha", 5, 6),
                "2", TestData.releaseDoc(2, 20, "Bravo", 6, 48))));
        // The platforms_set.6 filter matches release 1 only, while the second query below returns
        // both.
        Task<QuerySnapshot> platform6 = FirebaseFirestore.getInstance().collection("new_north_america")
                .whereEqualTo("platforms_set.6", true).get();
        Task<QuerySnapshot> all = FirebaseFirestore.getInstance().collection("new_north_america").get();
        TestData.idle();

        ReleasesMapper mapper = new ReleasesMapper();
        // The first call returns release 1, which this mapper now remembers.
        assertEquals(Arrays.asList(1L), ids(mapper.mapList(platform6.getResult())));
        // The full snapshot holds both, but this mapper already returned 1, so only 2 comes back.
        assertEquals(Arrays.asList(2L), ids(mapper.mapList(all.getResult())));
        // A new mapper has seen nothing and returns both.
        assertEquals(Arrays.asList(1L, 2L), ids(new ReleasesMapper().mapList(all.getResult())));
    }

    /**
     * Company names in list order, for an order-sensitive comparison.
     */
    private static List<String> names(List<Company> companies) {
        List<String> names = new ArrayList<>();
        for (Company company : companies) {
            names.add(company.getName());
        }
        return names;
    }

    private static List<Long> ids(List<Release> releases) {
        List<Long> ids = new ArrayList<>();
        for (Release release : releases) {
            ids.add(release.getId());
        }
        return ids;
    }
}
