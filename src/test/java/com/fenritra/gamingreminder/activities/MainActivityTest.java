/*
 * Drives MainActivity through launches and user actions under Robolectric, then checks the
 * screens, saved preferences, dialogs and started activities that result. Each test seeds what it
 * needs: preferences through SharedPrefManager, documents through TestData.firestore, or database
 * nodes through TestData.database. It then builds the activity with setup() and calls
 * TestData.idle() so pending work runs before the assertions. Helpers find a Home month page by
 * its "fragment_filter" argument, read row titles by adapter position, list the titles of showing
 * dialogs, and draw frames so drawer slides finish. Expected months, tab titles and day offsets
 * are computed from the current date at run time.
 */
package com.fenritra.gamingreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.fragments.MenuTrendingFragment;
import com.fenritra.gamingreminder.fragments.TrendingFragment;
import com.fenritra.gamingreminder.util.SharedPrefManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The 1024dp-tall screen lets the lists lay out enough rows for titles() to get a view holder for
 * each adapter position; a row that is never laid out would give null there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from TestData.reset() and then seeds only what it needs.
        TestData.reset();
    }

    /** A later launch opens the saved theme and starting page, asks for ad consent and offers the rate dialog. */
    @Test
    public void laterLaunchOpensSavedPageThemeConsentAndRateDialog() {
        // Without this the activity takes the first-launch path, which starts sign-in and does not
        // offer the rate dialog, as the next test shows.
        TestData.notFirstLaunch();
        SharedPrefManager.write("app_theme_new", true);
        SharedPrefManager.write("starting_page", "Trending");
        // Must run before the activity is built, because the rate check reads these values during
        // setup().
        rateDialogDue();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();

        TypedValue light = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        // A data of 0 means the theme is not light, so "app_theme_new" set to true gives the dark
        // theme.
        assertEquals(0, light.data);
        assertEquals("Trending", ((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle().toString());
        assertEquals(R.id.action_trending, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof TrendingFragment);
        // The rate dialog is expected before the consent form; dialogTitles() keeps the order in
        // which the dialogs were shown.
        assertEquals(List.of("Rate this app", "Ads"), dialogTitles());
        // Nothing is started on a later launch, so sign-in is opened only on the first one.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The first launch starts sign-in for result without the rate dialog; a successful sign-in opens the settings. */
    @Test
    public void firstLaunchOpensSignInThenSettings() {
        // The rate dialog is made due here too, to show that the first launch leaves it out even
        // when it is due.
        rateDialogDue();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();

        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Request code 1 is what the activity must match when the result comes back in the step
        // below.
        assertEquals(1, signIn.requestCode);
        assertEquals(List.of("Ads"), dialogTitles());
        // The "launch" preference "first" is already false, so the next launch takes the
        // later-launch path.
        assertFalse(TestData.context().getSharedPreferences("launch", Context.MODE_PRIVATE).getBoolean("first", true));

        // Feeding back RESULT_OK for the same intent runs the activity's result handling, which
        // opens the settings.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home lists the saved region's releases of each month in date order, previous month first, current month selected. */
    @Test
    public void homeListsEachMonthOfSavedRegionByDate() throws Exception {
        // Seeds two regions. The fourth releaseDoc argument is a day offset from today, built by
        // dayOfMonth: 20th and 3rd of this month, 10th of next month. The North America document
        // must not appear, because the saved region is Europe.
        TestData.firestore(TestData.map(
                "new_europe", TestData.map(
                        "1", TestData.releaseDoc(1, 11, "Late", dayOfMonth(0, 20), 6),
                        "2", TestData.releaseDoc(2, 12, "Early", dayOfMonth(0, 3), 48),
                        "3", TestData.releaseDoc(3, 13, "Next", dayOfMonth(1, 10), 6)),
                "new_north_america", TestData.map(
                        "4", TestData.releaseDoc(4, 14, "Elsewhere", dayOfMonth(0, 5), 6))));
        SharedPrefManager.write("region_new", "Europe");
        TestData.notFirstLaunch();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Twelve tabs run from the previous month (position 0) to ten months ahead (position 11),
        // so the current month sits at position 1 and is selected.
        assertEquals(12, tabs.getTabCount());
        assertEquals(monthTitle(-1), tabs.getTabAt(0).getText().toString());
        assertEquals(monthTitle(10), tabs.getTabAt(11).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        // "Early" (the 3rd) comes before "Late" (the 20th) even though "Late" was seeded first, so
        // the rows are sorted by date and not by insertion order.
        assertEquals(List.of("Early", "Late"), titles(activity, 0));
        assertEquals(List.of("Next"), titles(activity, 1));
        assertEquals(List.of(), titles(activity, -1));
        // The previous month has no releases, so its empty text shows, while the populated current
        // month hides it.
        assertEquals(View.VISIBLE, page(activity, -1).findViewById(R.id.no_releases_txt).getVisibility());
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.no_releases_txt).getVisibility());
    }

    /** An empty month shows the no-internet text instead of the empty text while offline. */
    @Test
    public void emptyMonthOfflineShowsNoInternet() {
        // A null active network makes the device look offline when the activity checks
        // connectivity.
        shadowOf((ConnectivityManager) TestData.context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        TestData.notFirstLaunch();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();

        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.txt_no_internet).getVisibility());
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.no_releases_txt).getVisibility());
    }

    /** The FAB toggles the console drawer; checks and Clear are saved, and a changed set reloads Home filtered by it. */
    @Test
    public void platformDrawerFiltersHome() throws Exception {
        // Five documents with different platform ids. Only the ids the drawer writes to
        // "my_platforms_new" decide which documents remain after filtering; "Other" carries an id
        // no row selects here.
        TestData.firestore(TestData.map("new_north_america", TestData.map(
                "1", TestData.releaseDoc(1, 11, "Late", dayOfMonth(0, 20), 6),
                "2", TestData.releaseDoc(2, 12, "Early", dayOfMonth(0, 3), 6),
                "3", TestData.releaseDoc(3, 13, "Both", dayOfMonth(0, 10), 6, 48),
                "4", TestData.releaseDoc(4, 14, "Mid", dayOfMonth(0, 12), 48),
                "5", TestData.releaseDoc(5, 15, "Other", dayOfMonth(0, 5), 49))));
        TestData.notFirstLaunch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView consoles = activity.findViewById(R.id.left_drawer_list);

        // toggleDrawer clicks the FAB and then draws frames, so the drawer has finished sliding
        // before isDrawerOpen is checked.
        toggleDrawer(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // Checks the first console row. The saved list and the Home rows are asserted only after
        // the drawer closes, which is when the changed set is applied.
        consoles.getChildAt(0).performClick();
        toggleDrawer(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(List.of(6), SharedPrefManager.read("my_platforms_new"));
        // The first row saves [6], so only documents listing 6 remain: "Mid" (48 only) and "Other"
        // (49) drop out, and the rest stay in date order.
        assertEquals(List.of("Early", "Both", "Late"), titles(activity, 0));

        toggleDrawer(activity);
        consoles.getChildAt(1).performClick();
        toggleDrawer(activity);
        // Checking the second row adds "Mid", which lists only 48.
        assertEquals(List.of("Early", "Both", "Mid", "Late"), titles(activity, 0));

        toggleDrawer(activity);
        activity.findViewById(R.id.btn_clear).performClick();
        toggleDrawer(activity);
        assertEquals(List.of(), SharedPrefManager.read("my_platforms_new"));
        // After Clear the saved list is empty and all five documents show, so an empty set means
        // no filter.
        assertEquals(List.of("Early", "Other", "Both", "Mid", "Late"), titles(activity, 0));
    }

    /** Trending lists the region's 25 most hyped releases, highest first with the hype badge; the region sheet loads another region. */
    @Test
    public void trendingListsMostHypedAndSwitchesRegion() throws Exception {
        Map<String, Object> likes = new LinkedHashMap<>();
        // Stars run 1..26 in ascending insertion order, so a result showing "Game 26" first proves
        // the list is sorted by starCount and not by insertion order. One like more than the 25
        // shown proves the cap, with "Game 1" dropped.
        for (int stars = 1; stars <= 26; stars++) {
            likes.put(String.valueOf(100 + stars), TestData.map("starCount", stars, "date", 1700000000L,
                    "release", TestData.releaseDoc(100 + stars, stars, "Game " + stars, 30), "stars", TestData.map("u1", true)));
        }
        // No region is saved, and the likes are read from the "new_north_america" node.
        TestData.database(TestData.map("likes", TestData.map("new_north_america", likes)));
        SharedPrefManager.write("starting_page", "Trending");
        TestData.notFirstLaunch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();

        RecyclerView list = activity.findViewById(R.id.trending_releases_list);
        assertEquals(25, list.getAdapter().getItemCount());
        View top = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Game 26", ((TextView) top.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.hype_count_layout).getVisibility());
        assertEquals("26", ((TextView) top.findViewById(R.id.hype_count)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.not_enough_data).getVisibility());

        // On Trending the FAB opens the MenuTrendingFragment sheet instead of the console drawer.
        activity.mFabFilter.performClick();
        TestData.idle();
        MenuTrendingFragment sheet = null;
        // The sheet is found by type among the support fragments; if none matched, sheet stays
        // null and the next line fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuTrendingFragment) {
                sheet = (MenuTrendingFragment) fragment;
            }
        }
        ListView regions = sheet.getView().findViewById(R.id.filter_sort_list);
        // Row 1 of the sheet is Europe, as the subtitle check below confirms.
        regions.getChildAt(1).performClick();
        // Dismissing the sheet with back applies the picked region; the idle lets the reload for
        // that region run.
        sheet.getDialog().onBackPressed();
        TestData.idle();

        assertEquals("Europe", activity.mToolbar.getSubtitle().toString());
        // No likes exist under Europe, so the list empties and "not_enough_data" shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_enough_data).getVisibility());
    }

    /** Back on Trending after the saved region changed, the rows are of the region the subtitle shows. */
    @Test
    public void trendingOnReturnListsSavedRegion() throws Exception {
        Map<String, Object> like = TestData.map("starCount", 3, "date", 1700000000L,
                "release", TestData.releaseDoc(7, 8, "Euro Game", 30), "stars", TestData.map("u1", true));
        // Likes are seeded only for Europe while the saved region is still the default, so the
        // first load lists nothing.
        TestData.database(TestData.map("likes", TestData.map("new_europe", TestData.map("7", like))));
        SharedPrefManager.write("starting_page", "Trending");
        TestData.notFirstLaunch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        RecyclerView list = controller.get().findViewById(R.id.trending_releases_list);
        assertEquals(0, list.getAdapter().getItemCount());

        SharedPrefManager.write("region_new", "Europe");
        // The region is changed behind the activity, and pause/resume alone must make Trending
        // reload for it. The same RecyclerView instance is checked afterwards.
        controller.pause().resume();
        TestData.idle();

        assertEquals("Europe", controller.get().mToolbar.getSubtitle().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The consent form's choice is stored: personalized, non-personalized; ad-free only shows a toast. */
    @Test
    public void consentFormChoiceIsStored() {
        TestData.notFirstLaunch();
        // Options 0, 1 and 2 of the consent form each run against a fresh activity built by
        // consentAfterChoosing.
        assertEquals(ConsentStatus.PERSONALIZED, consentAfterChoosing(0));
        assertEquals(ConsentStatus.NON_PERSONALIZED, consentAfterChoosing(1));
        // The third option leaves the status UNKNOWN and only shows the toast checked next.
        assertEquals(ConsentStatus.UNKNOWN, consentAfterChoosing(2));
        assertEquals("Ad free version coming soon", ShadowToast.getTextOfLatestToast());
    }

    /** Back closes an open drawer before it leaves the screen. */
    @Test
    public void backClosesDrawerFirst() {
        TestData.notFirstLaunch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        toggleDrawer(activity);

        activity.onBackPressed();
        // settle lets the drawer finish closing before isDrawerOpen is read.
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertFalse(activity.isFinishing());

        // With no drawer open, back leaves the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static ConsentStatus consentAfterChoosing(int option) {
        // Resetting the status to UNKNOWN before each build makes the activity show the consent
        // form again.
        ConsentInformation.getInstance(TestData.context()).setConsentStatus(ConsentStatus.UNKNOWN);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        // The form is the latest alert dialog, because the rate dialog is not due in these runs.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ads", shadowOf(form).getTitle().toString());
        shadowOf(form).clickOnItem(option);
        TestData.idle();
        return ConsentInformation.getInstance(TestData.context()).getConsentStatus();
    }

    private static void rateDialogDue() {
        // Records nine launches and a first launch 8 days ago (8 × 24 × 3600 × 1000 = 691,200,000
        // ms). The test expects these values to make the rate dialog due; commit() writes them
        // synchronously before the activity reads them.
        TestData.context().getSharedPreferences("rate_this_app", Context.MODE_PRIVATE).edit()
                .putInt("launch_times", 9)
                .putLong("first_launch_time", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
                .commit();
    }

    private static void toggleDrawer(MainActivity activity) {
        activity.mFabFilter.performClick();
        settle(activity);
    }

    /** Robolectric draws no frames by itself; the drawer slides in the frames drawn here. */
    private static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Six passes of 100 ms advance the main looper by 600 ms in all. Drawing after each pass
        // gives the drawer a frame in which to advance its slide.
        for (int frame = 0; frame < 6; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }

    /** Days from today to the given day of the month that lies months from this one. */
    private static int dayOfMonth(int months, int day) {
        Calendar today = Calendar.getInstance();
        // The target keeps today's time of day, so the millisecond difference is a whole number of
        // days, apart from a daylight-saving shift.
        Calendar target = (Calendar) today.clone();
        target.set(Calendar.DAY_OF_MONTH, 1);
        target.add(Calendar.MONTH, months);
        target.set(Calendar.DAY_OF_MONTH, day);
        // Rounding absorbs a one-hour daylight-saving shift, for example 4.958 days becomes 5.
        // With today being the 15th, (0, 20) gives 5 and (0, 3) gives -12.
        return (int) Math.round((target.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    private static String monthTitle(int months) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, months);
        // Formats with the default locale, so the expected tab titles follow the locale the app
        // also formats with.
        return new SimpleDateFormat("MMMM yyyy").format(month.getTime());
    }

    /** The Home page of the month that lies months from this one. */
    private static View page(MainActivity activity, int months) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, months);
        // Builds a filter from the 1-based month, an underscore and the year. March gives "3_"
        // followed by the year, which is how each month page's arguments are matched.
        String filter = (month.get(Calendar.MONTH) + 1) + "_" + month.get(Calendar.YEAR);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && filter.equals(fragment.getArguments().getString("fragment_filter"))) {
                return fragment.getView();
            }
        }
        // A missing page fails the test with its filter instead of returning null.
        throw new AssertionError("no page for " + filter);
    }

    private static List<String> titles(MainActivity activity, int months) {
        RecyclerView list = page(activity, months).findViewById(R.id.recyclerView_upcoming_list);
        List<String> titles = new ArrayList<>();
        // Reads by adapter position, so every position must already be laid out; an unlaid
        // position gives a null holder and a NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps dismissed dialogs as well, so only those still showing are
            // listed. The cast assumes each showing dialog is an AlertDialog, and String.valueOf
            // turns a missing title into "null".
            if (dialog.isShowing()) {
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
        return titles;
    }
}
