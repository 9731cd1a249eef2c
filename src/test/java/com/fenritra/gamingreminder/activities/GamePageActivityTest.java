package com.fenritra.gamingreminder.activities;

import static com.fenritra.gamingreminder.TestData.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.util.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GamePageActivityTest {

    /**
     * The same id ties together the release document, the "UpcomingRelease" extra and the hype
     * node path likes/new_north_america/RELEASE_ID.
     */
    private static final long RELEASE_ID = 7001;
    /**
     * The key of the game document under new_games, also written as the game id inside both the
     * release document and the game document.
     */
    private static final long GAME_ID = 4001;

    /**
     * Runs before each test, so no favorite row, signed-in user, seeded document or search host
     * carries over from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /** A Home row opens the game page, which loads the game and fills its three tabs and General. */
    @Test
    public void homeRowOpensGamePageShowingTheLoadedGame() throws Exception {
        // The release is at noon ten days from today, on platforms 6 and 48, matching the region 2
        // rows that gameDoc builds.
        Map<String, Object> releaseDoc = TestData.releaseDoc(RELEASE_ID, GAME_ID, "Ember Vale", 10, 6, 48);
        // Firestore documents are keyed by their id as a string. gameDoc(10, 2, 1) gives three
        // release_dates entries: platforms 6 and 48 for region 2, and platform 130 for region 1.
        TestData.firestore(map("new_north_america", map(String.valueOf(RELEASE_ID), releaseDoc),
                "new_games", map(String.valueOf(GAME_ID), gameDoc(10, 2, 1))));
        TestData.notFirstLaunch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();

        // The list is found through findShown, which skips copies of the id that are hidden or
        // still empty, so the click lands on a row that exists.
        RecyclerView home = findShown(main.getWindow().getDecorView(), R.id.recyclerView_upcoming_list);
        home.getChildAt(0).performClick();
        // Under Robolectric the started activity is only recorded, so the intent can be inspected
        // and then used to build the page by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GamePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(RELEASE_ID, ((Release) opened.getSerializableExtra("UpcomingRelease")).getId());

        // setup() runs create, start and resume; the idle that follows lets the loads the page
        // posted deliver the game into its tabs.
        GamePageActivity page = Robolectric.buildActivity(GamePageActivity.class, opened).setup().get();
        TestData.idle();
        TabLayout tabs = page.findViewById(R.id.game_tabs);
        assertEquals(Arrays.asList("General", "Screenshots", "Videos"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(),
                tabs.getTabAt(2).getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.countdown_view).getVisibility());
        // The countdown shows 9 for this date, while the table row further down shows "10 days"
        // for the same date.
        assertEquals("9", text(page, R.id.days_txt));
        LinearLayout platforms = page.findViewById(R.id.platforms);
        assertEquals("Win", ((TextView) platforms.getChildAt(0)).getText().toString());
        assertEquals("PS4", ((TextView) platforms.getChildAt(1)).getText().toString());
        assertEquals("A quiet valley burns.", text(page, R.id.summary));
        assertEquals("Main game", text(page, R.id.category_txt));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.websitesList)).getAdapter().getItemCount());
        // Expected dates are the release date formatted as "MMM dd, yyyy" in GMT, so they do not
        // change with the zone of the machine running the test.
        String day = gmtDay(page.getRelease().getDate());
        assertEquals(day, text(page, R.id.header_release_date));
        // At first the table lists the two region 2 rows. Each row holds platform, day and time
        // left, in the order gameDoc added them.
        assertEquals(Arrays.asList(Arrays.asList("Windows", day, "10 days"), Arrays.asList("PS4", day, "10 days")), tableRows(page));
        ((Spinner) page.findViewById(R.id.spinner_regions)).setSelection(0);
        TestData.idle();
        assertEquals(Arrays.asList(Arrays.asList("Nintendo Switch", day, "10 days")), tableRows(page));
        // Both footers are formatted from the same updated_at value, which releaseDoc and gameDoc
        // both set.
        assertEquals("Release date last updated on Nov 14, 2023", text(page, R.id.last_updated_on_release));
        assertEquals("Game data last updated on Nov 14, 2023", text(page, R.id.last_updated_on_game));
    }

    /** The reminder notification of a favorite opens the game page of that release, which loads its game. */
    @Test
    public void reminderNotificationOpensTheGamePage() throws Exception {
        GamePageActivity page = openGamePage(10, gameDoc(10, 2));
        // Adding the favorite schedules a reminder alarm, which the next line reads back from the
        // shadow AlarmManager.
        page.findViewById(R.id.favorite).performClick();
        PendingIntent alarm = shadowOf(page.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        // The receiver is called directly with the alarm's saved intent, standing in for the alarm
        // firing.
        new AlarmReceiver().onReceive(page, shadowOf(alarm).getSavedIntent());

        Notification notification = shadowOf(page.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The saved intent behind the notification's content intent is what a tap on the
        // notification would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GamePageActivity.class.getName(), opened.getComponent().getClassName());
        GamePageActivity fromNotification = Robolectric.buildActivity(GamePageActivity.class, opened).setup().get();
        TestData.idle();
        assertEquals("Ember Vale", fromNotification.getSupportActionBar().getTitle().toString());
        assertEquals(gmtDay(page.getRelease().getDate()), text(fromNotification, R.id.header_release_date));
        assertEquals("A quiet valley burns.", text(fromNotification, R.id.summary));
    }

    /** The General tab's links: read more toggles, a website, the calendar, the IGDB credit and share start their intents. */
    @Test
    public void generalTabLinksStartTheirIntents() throws Exception {
        GamePageActivity page = openGamePage(10, gameDoc(10, 2));

        ExpandableTextView summary = page.findViewById(R.id.summary);
        page.findViewById(R.id.read_more).performClick();
        // Advances the main looper's clock by two seconds, so anything the toggle posted with a
        // delay has run before the expanded state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(summary.isExpanded());
        assertEquals("Collapse", text(page, R.id.read_more));
        page.findViewById(R.id.read_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(summary.isExpanded());
        assertEquals("Read more", text(page, R.id.read_more));

        RecyclerView websites = page.findViewById(R.id.websitesList);
        websites.getChildAt(1).findViewById(R.id.websiteImage).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://twitter.com/embervale", browser.getDataString());

        page.findViewById(R.id.add_to_calendar).performClick();
        Intent calendar = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Ember Vale", calendar.getStringExtra("title"));
        // beginTime is formatted in the default zone and compared with the release date formatted
        // in GMT, so both must fall on the same calendar day.
        assertEquals(gmtDay(page.getRelease().getDate()), localDay(calendar.getLongExtra("beginTime", 0)));

        page.findViewById(R.id.credit_api).performClick();
        assertEquals("https://www.igdb.com", shadowOf(page).getNextStartedActivity().getDataString());

        page.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT. Only the
        // text's prefix is checked, because the time left changes from run to run.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ember Vale will release in "));
    }

    /** The game-page heart stores the favorite and offers the note and reminder actions, which open their dialogs. */
    @Test
    public void heartAddsFavoriteAndOffersNoteAndReminders() throws Exception {
        GamePageActivity page = openGamePage(10, gameDoc(10, 2));
        // The note action stays hidden until the release is a favorite.
        assertEquals(View.GONE, page.findViewById(R.id.add_note).getVisibility());

        page.findViewById(R.id.favorite).performClick();
        // Checks that the heart wrote a favorite row to the local database, not only that the icon
        // changed.
        assertTrue(DatabaseHelper.getDatabaseHelper(page).favoriteExists(page.getRelease()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_note).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.alarms).getVisibility());

        page.findViewById(R.id.add_note).performClick();
        page.findViewById(R.id.alarms).performClick();
        // The idle lets both dialog fragment transactions commit before the fragment manager is
        // read. The assertion message lists what was actually shown.
        TestData.idle();
        List<String> shown = new ArrayList<>();
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            shown.add(fragment.getClass().getSimpleName());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("AddNoteFragment", "EditAlarmsFragment")));
    }

    /** A tapped screenshot opens the full-image viewer at that picture. */
    @Test
    public void screenshotTapOpensFullImageAtThatPicture() throws Exception {
        GamePageActivity page = openGamePage(10, gameDoc(10, 2));

        RecyclerView screenshots = page.findViewById(R.id.screenshotsList);
        // The second screenshot is tapped, so the viewer should receive both image URLs in
        // "t_screenshot_huge" size, with position 1.
        screenshots.getChildAt(1).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList(huge("sc1"), huge("sc2")), opened.getStringArrayListExtra("images"));
        assertEquals(1, opened.getIntExtra("position", -1));

        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, opened).setup().get();
        ViewPager pager = viewer.findViewById(R.id.full_image_pager);
        // The pager holds one page per URL passed in, and it opens at the position extra.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** A tapped video opens the player, which loads the embed page of that video. */
    @Test
    public void videoTapPlaysItsEmbedPage() throws Exception {
        GamePageActivity page = openGamePage(10, gameDoc(10, 2));

        RecyclerView videos = page.findViewById(R.id.videosList);
        // The second video, "vid2", is tapped; its id is all the player gets.
        videos.getChildAt(1).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("vid2", opened.getStringExtra("video_id"));

        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, opened).setup().get();
        WebView webView = player.findViewById(R.id.video_web_view);
        // The player builds the embed address from the id and loads it into its WebView, which the
        // shadow records.
        assertEquals("https://www.youtube.com/embed/vid2", shadowOf(webView).getLastLoadedUrl());
    }

    /** Hype: signed out goes to sign-in; signed in, a click hypes the release and a second click takes it back, removing its node. */
    @Test
    public void hypeTogglesTheUsersStarAndTheCount() throws Exception {
        GamePageActivity page = openGamePage(10, gameDoc(10, 2));

        // Signed out, a hype click only opens sign-in and writes nothing.
        page.findViewById(R.id.hype).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The sign-in finishes on the main looper, so the idle must run before getCurrentUser is
        // read.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ada@example.com", "secret");
        TestData.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        page.findViewById(R.id.hype).performClick();
        TestData.idle();
        // The node is read back from the Realtime Database, so the check covers what was written
        // and not just what the page shows.
        DataSnapshot hyped = read("likes/new_north_america/" + RELEASE_ID);
        assertEquals(Long.valueOf(1), hyped.child("starCount").getValue(Long.class));
        assertEquals(Boolean.TRUE, hyped.child("stars").child(uid).getValue(Boolean.class));
        assertEquals("1 hypes", text(page, R.id.hype_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.hype_count).getVisibility());
        assertEquals(R.drawable.ic_star_yellow, shadowOf(((ImageView) page.findViewById(R.id.star_icon)).getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.hype).performClick();
        TestData.idle();
        DataSnapshot takenBack = read("likes/new_north_america/" + RELEASE_ID);
        // Taking the hype back deletes the whole release node, so it does not exist afterwards
        // rather than holding a starCount of 0.
        assertFalse(takenBack.exists());
        assertEquals("0 hypes", text(page, R.id.hype_count));
        assertEquals(R.drawable.ic_star, shadowOf(((ImageView) page.findViewById(R.id.star_icon)).getDrawable()).getCreatedFromResId());
    }

    /** A closed page stops its countdown and hears no more sign-ins or hypes. */
    @Test
    public void closedGamePageStopsCountdownAndHypeUpdates() throws Exception {
        // The controller is kept, not only the activity, so the test can drive the page through
        // pause, stop and destroy.
        ActivityController<GamePageActivity> controller = gamePage(10, gameDoc(10, 2));
        TextView seconds = controller.get().findViewById(R.id.seconds_txt);
        TextView hypes = controller.get().findViewById(R.id.hype_count);
        controller.pause().stop().destroy();
        // The seconds text is captured after destroy. If the countdown still ticked, it would
        // differ from this once three seconds had passed.
        String secondsShown = seconds.getText().toString();

        FirebaseAuth.getInstance().signInWithEmailAndPassword("ada@example.com", "secret");
        // A sign-in and a starCount of 5 are written after the page closed. A listener still
        // attached would have changed the hype text from "0 hypes".
        FirebaseDatabase.getInstance().getReference().child("likes/new_north_america/" + RELEASE_ID + "/starCount").setValue(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(secondsShown, seconds.getText().toString());
        assertEquals("0 hypes", hypes.getText().toString());
    }

    /** A searched game, with no release, opens its page for a signed-in user. */
    @Test
    public void searchedGameOpensItsPageWhenSignedIn() throws Exception {
        // Signing in comes before the page is built, because the searched-game path is checked
        // only for a signed-in user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ada@example.com", "secret");
        // Only new_games is seeded. The page has no release document and must load the game from
        // the id in the "SearchedGame" extra.
        TestData.firestore(map("new_games", map(String.valueOf(GAME_ID), gameDoc(10, 2))));
        Game game = new Game();
        game.setId(GAME_ID);
        game.setName("Ember Vale");
        Bundle extras = new Bundle();
        extras.putSerializable("SearchedGame", game);
        GamePageActivity page = Robolectric.buildActivity(GamePageActivity.class,
                new Intent(TestData.context(), GamePageActivity.class).putExtras(extras)).setup().get();
        TestData.idle();
        assertEquals("Ember Vale", page.getSupportActionBar().getTitle().toString());
        assertEquals("A quiet valley burns.", text(page, R.id.summary));
    }

    /** The region spinner picks the saved region, else "Worldwide"; a past release shows "Released on" and "Out now". */
    @Test
    public void regionSpinnerPrefersSavedRegionThenWorldwideAndPastReleaseIsOut() throws Exception {
        // The saved region is written before the page opens, since the spinner picks its selection
        // as the page starts.
        SharedPrefManager.write("region_new", "Japan");
        // With regions 1, 5 and 8, the saved "Japan" is among the spinner's items, so it is
        // selected.
        GamePageActivity japan = openGamePage(10, gameDoc(10, 1, 5, 8));
        assertEquals("Japan", ((Spinner) japan.findViewById(R.id.spinner_regions)).getSelectedItem());

        SharedPrefManager.write("region_new", "Australia");
        // "Australia" is not among the items, so the spinner falls back to "Worldwide". The
        // release lies ten days in the past, so the page shows the out-now state.
        GamePageActivity australia = openGamePage(-10, gameDoc(-10, 1, 5, 8));
        assertEquals("Worldwide", ((Spinner) australia.findViewById(R.id.spinner_regions)).getSelectedItem());
        assertEquals("Released on", text(australia, R.id.header_count_down));
        assertEquals(View.VISIBLE, australia.findViewById(R.id.out_now_txt).getVisibility());
        assertEquals(View.GONE, australia.findViewById(R.id.countdown_view).getVisibility());
    }

    /** A game that fails to load (no document) reaches no tab: the page stays up with its loaders. */
    @Test
    public void failedGameLoadKeepsTheLoaders() throws Exception {
        // A null game document leaves new_games empty, so the game lookup finds nothing and no tab
        // is filled.
        GamePageActivity page = openGamePage(10, null);

        assertNull(page.getGame());
        assertEquals(View.VISIBLE, page.findViewById(R.id.summary_loading).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.screenshots_loading).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.videos_loading).getVisibility());
    }

    private static GamePageActivity openGamePage(int daysFromToday, Map<String, Object> gameDoc) throws Exception {
        // Returns only the activity, for tests that do not drive the lifecycle themselves.
        return gamePage(daysFromToday, gameDoc).get();
    }

    /**
     * Seeding replaces Firestore with just the games collection: the release reaches the page
     * through the extra and not from Firestore. The controller is returned after setup and an
     * idle.
     */
    private static ActivityController<GamePageActivity> gamePage(int daysFromToday, Map<String, Object> gameDoc) throws Exception {
        Map<String, Object> releaseDoc = TestData.releaseDoc(RELEASE_ID, GAME_ID, "Ember Vale", daysFromToday, 6, 48);
        TestData.firestore(map("new_games", gameDoc == null ? map() : map(String.valueOf(GAME_ID), gameDoc)));
        Bundle extras = new Bundle();
        extras.putSerializable("UpcomingRelease", TestData.release(releaseDoc));
        Intent intent = new Intent(TestData.context(), GamePageActivity.class).putExtras(extras);
        ActivityController<GamePageActivity> page = Robolectric.buildActivity(GamePageActivity.class, intent).setup();
        TestData.idle();
        return page;
    }

    private static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand back the snapshot, since it can
        // only capture effectively final locals.
        final DataSnapshot[] last = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                last[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires only while the looper runs. If nothing was delivered by the end of
        // this idle, read returns null.
        TestData.idle();
        return last[0];
    }

    private static String huge(String imageId) {
        // Builds the URL in the same form the screenshot tap passes to the viewer, so the lists
        // can be compared directly.
        return "https://images.igdb.com/igdb/image/upload/t_screenshot_huge/" + imageId + ".jpg";
    }

    /**
     * Builds a game document whose dates use the same noon-of-day arithmetic as releaseDoc, so
     * both documents land on the same instant. Each region adds rows for platforms 6 and 48 if it
     * is region 2, and a single platform 130 row otherwise. For example, (10, 1, 5, 8) gives three
     * rows, one per region; with no regions, release_dates is empty.
     */
    private static Map<String, Object> gameDoc(int daysFromToday, int... regions) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, daysFromToday);
        date.set(Calendar.HOUR_OF_DAY, 12);
        long seconds = date.getTimeInMillis() / 1000;
        List<Object> releaseDates = new ArrayList<>();
        for (int region : regions) {
            for (int platform : region == 2 ? new int[] {6, 48} : new int[] {130}) {
                releaseDates.add(map("date", seconds, "human", "soon", "m", date.get(Calendar.MONTH) + 1,
                        "y", date.get(Calendar.YEAR), "platform", platform, "region", region));
            }
        }
        return map("id", GAME_ID, "name", "Ember Vale", "first_release_date", seconds,
                "updated_at", 1700000000L, "category", 0, "summary", "A quiet valley burns.",
                "platforms", Arrays.asList(6, 48), "cover", map("image_id", "co" + GAME_ID),
                "screenshots", Arrays.asList(map("image_id", "sc1"), map("image_id", "sc2")),
                "videos", Arrays.asList(map("name", "Trailer", "video_id", "vid1"), map("name", "Gameplay", "video_id", "vid2")),
                "websites", Arrays.asList(map("category", 1, "url", "https://embervale.example.com"),
                        map("category", 5, "url", "twitter.com/embervale")),
                "release_dates", releaseDates,
                "involved_companies", Arrays.asList(map("company", map("id", 9, "name", "Ash Works"),
                        "developer", true, "publisher", false)));
    }

    private static String text(Activity activity, int id) {
        // The cast assumes the id names a TextView or one of its subclasses, such as the
        // ExpandableTextView used for the summary.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<List<String>> tableRows(Activity activity) {
        TableLayout table = activity.findViewById(R.id.table_release_dates);
        List<List<String>> rows = new ArrayList<>();
        // Starts at 1, so the table's first child row is left out and only the rows after it are
        // compared.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(cells);
        }
        return rows;
    }

    private static String localDay(long millis) {
        // Formats in the default zone, so it can be compared with a time the app placed on a local
        // calendar day.
        return new SimpleDateFormat("MMM dd, yyyy").format(millis);
    }

    private static String gmtDay(long millis) {
        // GMT is pinned, so the expected day depends only on the instant and not on the machine's
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(millis);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findShown(View root, int id) {
        // A match must be shown, meaning it and all its ancestors are visible and attached. A
        // RecyclerView must also have at least one child, so an empty or hidden copy of the same
        // id is skipped.
        if (root.getId() == id && root.isShown() && (!(root instanceof RecyclerView) || ((ViewGroup) root).getChildCount() > 0)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
