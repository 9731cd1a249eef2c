/*
 * Robolectric tests that drive MainActivity through its Home and Favorites tabs. Each test seeds
 * state first, either as cloud documents through TestData.firestore or as favorite rows written
 * straight to the DatabaseHelper. It then taps real views, lets queued work finish with
 * TestData.idle(), and checks three things: the database rows, the alarms the shadow AlarmManager
 * holds, and the texts and icons the rows show. Favorites only reflects rows stored before the tab
 * is opened, so a test that adds rows later switches to Home and back. The private helpers at the
 * bottom find fragments, rows, sheets and dialogs, and they turn lists of rows or alarms into
 * plain lists for assertEquals.
 */
package com.fenritra.gamingreminder.fragments;

import static com.fenritra.gamingreminder.TestData.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.activities.MainActivity;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.listeners.FavoriteOnClickListener;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.Company;
import com.fenritra.gamingreminder.model.Note;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;
import com.fenritra.gamingreminder.util.SharedPrefManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Favorites, its row actions and the heart of a Home row. The screen is tall enough for three
 * favorite rows, and native graphics let the calendar's open and close animations run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). It shifts the added-on and refresh stamps,
     * and it gives the expected trigger of the "A day before release" reminder as release date −
     * DAY.
     */
    private static final long DAY = 86400000L;

    /**
     * The tests write and read favorites, notes, alarms and companies through this helper, from
     * the same context the activity is built on. The assertions rely on the activity seeing these
     * rows and the tests seeing the activity's rows.
     */
    private DatabaseHelper db;
    /**
     * Shadow of the context's AlarmManager. triggerTimes reads what was actually scheduled here,
     * which is separate from the alarm rows kept in the database.
     */
    private ShadowAlarmManager alarmManager;

    /**
     * Runs before every test. TestData.reset() comes first, so the helper and the shadow fetched
     * afterwards are taken after that reset.
     */
    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.notFirstLaunch();
        db = DatabaseHelper.getDatabaseHelper(TestData.context());
        alarmManager = shadowOf(TestData.context().getSystemService(AlarmManager.class));
    }

    /** The heart of a Home row adds the release with a default alarm, and removes it with its note, alarms and companies once confirmed. */
    @Test
    public void homeRowHeartAddsAndAfterAskingRemovesFavorite() throws Exception {
        // The fourth argument is the number of days from today, here five days ahead. The doc's
        // "m_y" value later picks the Home page that lists it.
        Map<String, Object> doc = TestData.releaseDoc(4101, 501, "Starfall", 5, 6, 48);
        // The document sits under "new_north_america", keyed by its id as text. This is how the
        // Home screen finds it once the activity is built.
        TestData.firestore(map("new_north_america", map("4101", doc)));
        // The same doc is turned into a Release so the expected date and the database lookups
        // match what the row shows.
        Release release = TestData.release(doc);
        // setup() takes the activity to resumed, and the idle that follows lets the Home pages
        // load the cloud document before a row is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        View row = homeRow(activity, (String) doc.get("m_y"));

        // The first tap on the heart adds the favorite. There is no dialog because the release is
        // not yet stored.
        row.findViewById(R.id.favorite).performClick();

        assertEquals("Starfall", db.readRelease(4101).getGame().getName());
        // A future release is stored with the notification flag set, because it gets a reminder by
        // default.
        assertEquals(1, db.readRelease(4101).getNotification());
        List<Alarm> alarms = db.getAllAlarms(release);
        assertEquals(1, alarms.size());
        assertEquals("On release date", alarms.get(0).getType());
        // The single default reminder is scheduled at exactly the release date, with no offset.
        assertEquals(Arrays.asList(release.getDate()), triggerTimes());
        assertEquals(R.drawable.ic_favorite_red, icon(row, R.id.favorite_icon));

        // A note and a developer are written straight to the database so the removal below must
        // also clear rows that the heart itself never created.
        Note note = new Note();
        note.setReleaseId(4101);
        db.addNote(note);
        Company company = new Company();
        company.setReleaseId(4101);
        company.setId(77);
        company.setType("developer");
        db.addCompany(company);
        row.findViewById(R.id.favorite).performClick();
        // Answering the dialog with the negative button must leave everything in place. The next
        // assertion checks that before the positive answer is tried.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db.favoriteExists(release));
        row.findViewById(R.id.favorite).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(db.favoriteExists(release));
        assertNull(db.readNote(release));
        assertTrue(db.getAllAlarms(release).isEmpty());
        assertTrue(db.readCompanies(release).isEmpty());
        // The only scheduled alarm was the default one, so removal must also cancel it in the
        // AlarmManager, not just delete its row.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.ic_favorite, icon(row, R.id.favorite_icon));
    }

    /** Favorites shows the empty text or the stored releases in the saved sort with days left, re-sorts and saves from the sort sheet, and expands a tapped row. */
    @Test
    public void favoritesTabListsSortsAndExpandsRows() {
        // The sort is saved before the activity is built, so Favorites opens in it. "Releasing
        // last" puts the latest date first: Bravo (+10), Alpha (+1), Charlie (−2).
        SharedPrefManager.write("favorite_sort_new", "Releasing last");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        openFavorites(activity);
        // No favorites are stored yet, so the empty text shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_favorite).getVisibility());

        long now = System.currentTimeMillis();
        // The added-on stamps are Bravo 3 days ago, Alpha 1 day ago and Charlie 2 days ago.
        // Sorting by newest added therefore gives Alpha, Charlie, Bravo.
        favorite(1, "Bravo", 10, now - 3 * DAY, 1);
        favorite(2, "Alpha", 1, now - DAY, 1);
        favorite(3, "Charlie", -2, now - 2 * DAY, 1);
        // The rows were stored after Favorites was first built, so the test goes to Home and back
        // for the list to show them.
        activity.findViewById(R.id.action_home).performClick();
        TestData.idle();
        RecyclerView list = openFavorites(activity);

        assertEquals(View.GONE, activity.findViewById(R.id.empty_favorite).getVisibility());
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), texts(list, R.id.title));
        // The counter is singular for one day. A date two days past shows "Now out" instead of a
        // negative count.
        assertEquals(Arrays.asList("10 days", "1 day", "Now out"), texts(list, R.id.days_counter));

        // The floating button opens the sort sheet. Entry 3 of its list is the "Date added
        // (newest)" choice that is asserted as saved below.
        activity.findViewById(R.id.fab).performClick();
        TestData.idle();
        SortFavoriteFragment sortSheet = fragment(activity, SortFavoriteFragment.class);
        ((ListView) sortSheet.getView().findViewById(R.id.filter_sort_list)).getChildAt(3).performClick();
        // Cancelling only dismisses the sheet. The re-sort and the saved choice must already have
        // happened when the entry was tapped.
        sortSheet.getDialog().cancel();
        TestData.idle();
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), texts(list, R.id.title));
        // The choice is saved under the same key that was seeded above. "Name" is only the
        // fallback used when the key is absent.
        assertEquals("Date added (newest)", SharedPrefManager.read("favorite_sort_new", "Name"));

        // Only the first row starts expanded.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), visibilities(list, R.id.release_actions));
        // Tapping row 1 expands it and collapses row 0, so at most one row shows its actions.
        row(list, 1).performClick();
        TestData.idle();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), visibilities(list, R.id.release_actions));
        // After the re-sort, row 1 is Charlie (id 3). The game page must receive that release
        // under the "UpcomingRelease" extra.
        row(list, 1).findViewById(R.id.to_profile).performClick();
        Intent gamePage = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePageActivity.class.getName(), gamePage.getComponent().getClassName());
        assertEquals(3, ((Release) gamePage.getSerializableExtra("UpcomingRelease")).getId());
        // Pausing and resuming must keep the chosen order rather than fall back to another sort.
        controller.pause().resume();
        TestData.idle();
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), texts(list, R.id.title));
    }

    /** The calendar item shows on Favorites only; the calendar dots this month's favorites, a tapped day filters the list, hiding restores it, and back closes it before it leaves the app. */
    @Test
    public void calendarDotsFavoritesFiltersByDayAndCloses() {
        long now = System.currentTimeMillis();
        // A release dated today is compared against one 40 days ahead. A month has at most 31
        // days, so the later one always falls in a later month.
        Release today = favorite(1, "Today Game", 0, now, 1);
        favorite(2, "Later Game", 40, now, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        // The calendar menu item is hidden while Home is shown.
        assertFalse(activity.mToolbar.getMenu().findItem(R.id.action_open_calendar).isVisible());
        RecyclerView list = openFavorites(activity);
        assertTrue(activity.mToolbar.getMenu().findItem(R.id.action_open_calendar).isVisible());
        CompactCalendarView calendar = activity.findViewById(R.id.compact_calendar_view);

        // toggleCalendar waits out the open animation, so the calendar has a real height when it
        // is checked.
        toggleCalendar(activity);
        assertTrue(calendar.isShown() && calendar.getHeight() > 0);
        // Only "Today Game" falls in the current month, so the month holds exactly one dot.
        assertEquals(1, calendar.getEventsForMonth(new Date()).size());
        assertEquals(1, calendar.getEvents(today.getDate()).size());

        tapDay(calendar, new Date(today.getDate()));
        assertEquals(Arrays.asList("Today Game"), texts(list, R.id.title));
        Calendar emptyDay = Calendar.getInstance();
        // The empty day is the 1st, or the 2nd when today is the 1st. That way it is never today,
        // and the other favorite is in a later month, so the day holds no favorite.
        emptyDay.set(Calendar.DAY_OF_MONTH, emptyDay.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        tapDay(calendar, emptyDay.getTime());
        assertTrue(texts(list, R.id.title).isEmpty());
        // For a day with no match, the empty text names the chosen day.
        assertTrue(((TextView) activity.findViewById(R.id.empty_favorite)).getText().toString().startsWith("No favorites found for "));

        // Hiding the calendar clears the day filter, restores the toolbar title and shows every
        // favorite again.
        toggleCalendar(activity);
        assertEquals(0, calendar.getHeight());
        assertEquals("Favorites", activity.mToolbar.getTitle().toString());
        assertEquals(Arrays.asList("Later Game", "Today Game"), texts(list, R.id.title));

        toggleCalendar(activity);
        assertTrue(calendar.getHeight() > 0);
        // The first back press only closes the open calendar, as its zero height shows, and the
        // activity keeps running.
        activity.onBackPressed();
        settle();
        assertEquals(0, calendar.getHeight());
        assertFalse(activity.isFinishing());
        // With the calendar closed, back now finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opening Favorites a day after the last refresh takes the cloud copy, with the new date and moved alarms only where auto-update is on; within the day it does not refresh again. */
    @Test
    public void favoritesRefreshFromCloudOnceADay() throws Exception {
        long now = System.currentTimeMillis();
        // The same starting date is compared under two settings: auto-update on (1) and off (0).
        Release auto = favorite(1, "Auto", 10, now, 1);
        Release fixed = favorite(2, "Fixed", 10, now, 0);
        // Two reminders are stored and scheduled, 10 days ahead and 9 days ahead, so the test can
        // check that both move with the date.
        alarm(auto, "On release date", auto.getDate());
        alarm(auto, "A day before release", auto.getDate() - DAY);
        // Both cloud copies are renamed and moved to 20 days ahead.
        Map<String, Object> autoCloud = TestData.releaseDoc(1, 101, "Auto Renamed", 20, 6);
        Map<String, Object> fixedCloud = TestData.releaseDoc(2, 102, "Fixed Renamed", 20, 6);
        TestData.firestore(map("new_north_america", map("1", autoCloud, "2", fixedCloud)));
        long cloudDate = TestData.release(autoCloud).getDate();
        // The last-refresh stamp is set to one day and one minute ago, so opening Favorites counts
        // as more than a day later.
        TestData.context().getSharedPreferences("Refresh", Context.MODE_PRIVATE).edit().putLong("Day", now - DAY - 60000).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Favorites is opened without an idle first. openFavorites idles after the tap, which lets
        // the refresh finish before the database is read.
        openFavorites(activity);

        _Release autoRow = db.readRelease(1);
        assertEquals("Auto Renamed", autoRow.getGame().getName());
        assertEquals(cloudDate, autoRow.getDate());
        // The stored day of the month must be derived again from the new date, not kept from the
        // old one.
        assertEquals(AppUtil.getDayOfMonth(cloudDate), autoRow.getDayOfMonth());
        List<Long> alarmDates = new ArrayList<>();
        for (Alarm alarm : db.getAllAlarms(auto)) {
            alarmDates.add(alarm.getDate());
        }
        // Each reminder keeps its offset from the release: the release-date one moves to
        // cloudDate, and the day-before one moves to cloudDate − DAY. They are rescheduled as well
        // as stored.
        assertEquals(Arrays.asList(cloudDate, cloudDate - DAY), alarmDates);
        assertEquals(Arrays.asList(cloudDate - DAY, cloudDate), triggerTimes());
        assertEquals("Fixed Renamed", db.readRelease(2).getGame().getName());
        // With auto-update off, the name still follows the cloud but the date stays as it was.
        assertEquals(fixed.getDate(), db.readRelease(2).getDate());

        // A third cloud version is published within the same day. Because the stored name stays
        // "Auto Renamed", no second refresh ran.
        TestData.firestore(map("new_north_america", map("1", TestData.releaseDoc(1, 101, "Auto Again", 30, 6))));
        activity.findViewById(R.id.action_home).performClick();
        openFavorites(activity);
        assertEquals("Auto Renamed", db.readRelease(1).getGame().getName());
    }

    /** A note is added, edited and deleted from a favorite's row, with the pre-ordered switch, and the row's note icon and text follow. */
    @Test
    public void noteIsAddedEditedAndDeletedFromFavoriteRow() {
        Release release = favorite(1, "Noted", 10, System.currentTimeMillis(), 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(openFavorites(activity), 0);

        View noteSheet = openSheet(activity, row, R.id.add_note, AddNoteFragment.class);
        ((EditText) noteSheet.findViewById(R.id.note_text_area)).setText("Deluxe edition");
        // The switch starts off, so one tap marks the note as pre-ordered (1).
        noteSheet.findViewById(R.id.switch_pre_order).performClick();
        noteSheet.findViewById(R.id.save).performClick();
        TestData.idle();
        assertEquals("Deluxe edition", db.readNote(release).getText());
        assertEquals(1, db.readNote(release).getPreordered());
        assertTrue(db.noteExists(release));
        assertEquals("Edit note", ((TextView) row.findViewById(R.id.note_txt)).getText().toString());
        assertEquals(R.drawable.ic_note_red, icon(row, R.id.note_icon));

        // Reopening the sheet must load the stored text and switch state instead of starting
        // blank.
        noteSheet = openSheet(activity, row, R.id.add_note, AddNoteFragment.class);
        EditText text = noteSheet.findViewById(R.id.note_text_area);
        assertEquals("Deluxe edition", text.getText().toString());
        assertTrue(((Switch) noteSheet.findViewById(R.id.switch_pre_order)).isChecked());
        text.setText("Collector's edition");
        noteSheet.findViewById(R.id.save).performClick();
        TestData.idle();
        assertEquals("Collector's edition", db.readNote(release).getText());
        // The switch is not touched during the edit, so the pre-ordered flag stays 1.
        assertEquals(1, db.readNote(release).getPreordered());

        noteSheet = openSheet(activity, row, R.id.add_note, AddNoteFragment.class);
        // The delete button shows only because a note exists. Deleting goes through a confirmation
        // dialog.
        assertEquals(View.VISIBLE, noteSheet.findViewById(R.id.delete).getVisibility());
        noteSheet.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.readNote(release));
        assertFalse(db.noteExists(release));
        assertEquals("Add note", ((TextView) row.findViewById(R.id.note_txt)).getText().toString());
        assertEquals(R.drawable.ic_note, icon(row, R.id.note_icon));
    }

    /** The reminders sheet of a favorite's row stores and schedules each checked type, drops unchecked ones, and the flag and bell follow the count. */
    @Test
    public void remindersAreCheckedAndUncheckedFromFavoriteRow() {
        Release release = favorite(1, "Bell", 10, System.currentTimeMillis(), 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(openFavorites(activity), 0);
        // Entry 0 of the sheet's list is "On release date" and entry 1 is "A day before release".
        ListView types = openSheet(activity, row, R.id.alarms, EditAlarmsFragment.class).findViewById(R.id.alarms_list);

        types.getChildAt(0).performClick();
        types.getChildAt(1).performClick();
        TestData.idle();
        assertEquals(Arrays.asList("On release date", "A day before release"), alarmTypes(release));
        // The reminder set to release date − DAY is expected before the one set to the release
        // date.
        assertEquals(Arrays.asList(release.getDate() - DAY, release.getDate()), triggerTimes());
        assertEquals(1, db.readRelease(1).getNotification());
        assertEquals(R.drawable.ic_notification_blue, icon(row, R.id.alarm_icon));

        // A second tap on each entry unchecks it. With no reminders left, the notification flag
        // drops to 0 and the plain bell returns.
        types.getChildAt(0).performClick();
        types.getChildAt(1).performClick();
        TestData.idle();
        assertTrue(db.getAllAlarms(release).isEmpty());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(0, db.readRelease(1).getNotification());
        assertEquals(R.drawable.ic_notification, icon(row, R.id.alarm_icon));
    }

    /** Rows the sheet's list lays out again after each tap restore their own type's state without storing or dropping another type. */
    @Test
    public void remindersSheetKeepsOnlyCheckedTypesAcrossRelayouts() {
        Release release = favorite(1, "Bell", 10, System.currentTimeMillis(), 1);
        // The favorite starts with its "On release date" reminder already stored and scheduled.
        alarm(release, "On release date", release.getDate());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(openFavorites(activity), 0);
        ListView types = openSheet(activity, row, R.id.alarms, EditAlarmsFragment.class).findViewById(R.id.alarms_list);

        // The entries toggle as 2 on, 0 off (it started on), 1 on, then 2 off, leaving only entry
        // 1. Idling after each tap lets the list lay out again before the next one.
        for (int position : new int[] {2, 0, 1, 2}) {
            types.getChildAt(position).performClick();
            TestData.idle();
        }

        assertEquals(Arrays.asList("A day before release"), alarmTypes(release));
        assertEquals(Arrays.asList(release.getDate() - DAY), triggerTimes());
        assertEquals(1, db.readRelease(1).getNotification());
        // The sheet is closed and reopened so the checkboxes are rebuilt from storage rather than
        // kept from the taps.
        fragment(activity, EditAlarmsFragment.class).getDialog().cancel();
        types = openSheet(activity, row, R.id.alarms, EditAlarmsFragment.class).findViewById(R.id.alarms_list);
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            checks.add(((CheckBox) types.getChildAt(i).findViewById(R.id.alarm_checkbox)).isChecked());
        }
        assertEquals(Arrays.asList(false, true, false), checks);
    }

    /** A favorite's share action opens the chooser around a plain-text send of "name will release in human". */
    @Test
    public void shareFromFavoriteRowOpensChooser() {
        Release release = favorite(1, "Sharable", 10, System.currentTimeMillis(), 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        row(openFavorites(activity), 0).findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text uses the release's human-readable date field, not a formatted timestamp.
        assertEquals("Sharable will release in " + release.getHuman(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A release added with a past date gets no notification flag and no alarm, and its developers and publishers are stored by role. */
    @Test
    public void pastReleaseIsAddedWithoutReminderButWithCompanies() {
        // The release date is three days in the past.
        Release release = TestData.release(TestData.releaseDoc(9, 109, "Old", -3, 6));
        // The companies carry only an id and a name. The listener must assign the developer and
        // publisher roles from the list each one sits in.
        release.getGame().setDevelopers(new ArrayList<>(Arrays.asList(company(1, "Dev Studio"))));
        release.getGame().setPublishers(new ArrayList<>(Arrays.asList(company(2, "Pub House"))));
        // A detached ImageView is enough to stand in for the heart, because the listener is called
        // directly without any activity.
        ImageView heart = new ImageView(TestData.context());

        new FavoriteOnClickListener(TestData.context(), release, heart).onClick(heart);

        assertTrue(db.favoriteExists(release));
        assertEquals(0, db.readRelease(9).getNotification());
        assertTrue(db.getAllAlarms(release).isEmpty());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals("Dev Studio", db.readCompanies(release, "developer").get(0).getName());
        assertEquals("Pub House", db.readCompanies(release, "publisher").get(0).getName());
        assertEquals(R.drawable.ic_favorite_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    /** The reminders sheet explains a quarter-only or year-only date and says nothing for a full date. */
    @Test
    public void remindersSheetNoticeOnlyForQuarterOrYearDates() {
        long now = System.currentTimeMillis();
        // The "human" field is replaced by a quarter text and a year text. Row order in the list
        // is A, B, C, which matches the notice indexes.
        favorite(1, "A Quarter", 200, now, 1, "Q2 2027");
        favorite(2, "B Year", 300, now, 1, "2027");
        favorite(3, "C Dated", 10, now, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFavorites(activity);
        List<TextView> notices = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View sheet = openSheet(activity, row(list, i), R.id.alarms, EditAlarmsFragment.class);
            notices.add(sheet.findViewById(R.id.info_release_date));
            // Each sheet is cancelled before the next row's sheet opens, so the next lookup finds
            // the newly opened sheet.
            fragment(activity, EditAlarmsFragment.class).getDialog().cancel();
            TestData.idle();
        }

        assertEquals(View.VISIBLE, notices.get(0).getVisibility());
        assertEquals("A Quarter has no official release date\nIt is set to release in Q2 2027", notices.get(0).getText().toString());
        assertEquals(View.VISIBLE, notices.get(1).getVisibility());
        assertEquals("B Year has no official release date\nIt is set to release in 2027", notices.get(1).getText().toString());
        assertEquals(View.GONE, notices.get(2).getVisibility());
    }

    /**
     * The game id is the release id + 100. The optional human text overrides the document's own
     * field. The row is stored directly, so unlike a heart tap, no alarm is created or scheduled.
     */
    private Release favorite(long id, String name, int daysFromToday, long addedOn, int autoUpdate, String... human) {
        Map<String, Object> doc = TestData.releaseDoc(id, id + 100, name, daysFromToday, 6);
        if (human.length > 0) {
            doc.put("human", human[0]);
        }
        _Release row = TestData.favoriteRow(doc);
        row.setAddedOn(addedOn);
        row.setAutoUpdate(autoUpdate);
        db.addFavorite(row);
        return row;
    }

    /**
     * The alarm is stored and also scheduled through AlarmReceiver, so both the database and the
     * shadow AlarmManager hold it, as they do for a reminder the app made itself.
     */
    private void alarm(Release release, String type, long date) {
        Alarm alarm = TestData.alarm(release, type, date);
        db.addAlarm(alarm);
        new AlarmReceiver().setAlarm(TestData.context(), alarm);
    }

    /**
     * The role is left unset on purpose, so the code under test has to set it.
     */
    private static Company company(long id, String name) {
        Company company = new Company();
        company.setId(id);
        company.setName(name);
        return company;
    }

    /**
     * Returns the types in the order the database returns them.
     */
    private List<String> alarmTypes(Release release) {
        List<String> types = new ArrayList<>();
        for (Alarm alarm : db.getAllAlarms(release)) {
            types.add(alarm.getType());
        }
        return types;
    }

    /**
     * Returns the trigger times in the order the shadow lists the alarms, so expectations with
     * more than one alarm depend on that order.
     */
    private List<Long> triggerTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }

    /**
     * Taps the Favorites tab and idles, then returns the list inside the FavoriteFragment that the
     * tap shows.
     */
    private static RecyclerView openFavorites(MainActivity activity) {
        activity.findViewById(R.id.action_favorites).performClick();
        TestData.idle();
        return fragment(activity, FavoriteFragment.class).getView().findViewById(R.id.favorite_list);
    }

    /**
     * Returns the last matching fragment in the manager's list, or null if none matches. The
     * caller then fails with a NullPointerException on getView().
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /**
     * Taps a row action and idles, then returns the view of the sheet fragment that the tap
     * opened.
     */
    private static View openSheet(MainActivity activity, View row, int action, Class<? extends Fragment> type) {
        row.findViewById(action).performClick();
        TestData.idle();
        return fragment(activity, type).getView();
    }

    /**
     * Clicks a button on the most recent alert dialog, then idles so the chosen action has run
     * before the caller asserts.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestData.idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so asking
     * for a row off the screen throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads one text from every adapter position, so every row must be laid out at once.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> visibilities(RecyclerView list, int id) {
        List<Integer> visibilities = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            visibilities.add(row(list, i).findViewById(id).getVisibility());
        }
        return visibilities;
    }

    /**
     * Gives the drawable resource the image was created from, as Robolectric records it. This is
     * compared against R.drawable ids.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Matches a Home page by its "fragment_filter" argument. Pages without a view are skipped, and
     * the first row of the matching page is returned. If no page matches, the test fails with
     * AssertionError.
     */
    private static View homeRow(MainActivity activity, String monthYear) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpcomingGamesFragment && fragment.getView() != null
                    && monthYear.equals(fragment.getArguments().getString("fragment_filter"))) {
                return row((RecyclerView) fragment.getView().findViewById(R.id.recyclerView_upcoming_list), 0);
            }
        }
        throw new AssertionError("no Home page for " + monthYear);
    }

    /**
     * Toggles through the toolbar item, then waits out the animation so heights can be asserted.
     */
    private static void toggleCalendar(MainActivity activity) {
        activity.findViewById(R.id.action_open_calendar).performClick();
        settle();
    }

    /** Lets the calendar's open or close animation run to its end. */
    private static void settle() {
        // Advances the main looper by two seconds of fake time, running any work queued within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the calendar's cell of the given day of the shown month, where the calendar draws it (Monday first, a header row). */
    private static void tapDay(CompactCalendarView calendar, Date day) {
        // Draws the calendar once onto a throwaway bitmap before its width and day height are read
        // below.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = Calendar.getInstance();
        first.setTime(day);
        // Counts cells from the first Monday column. For the 15th, with the 1st on a Wednesday:
        // cell = 14 + (4 − 2 + 7) % 7 = 16, which is column 2, row 2.
        int cell = first.get(Calendar.DAY_OF_MONTH) - 1;
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The +7 keeps the result non-negative. A Sunday first gives (1 − 2 + 7) % 7 = 6, the last
        // column.
        cell += (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        int width = calendar.getWidth() / 7;
        int height = calendar.getHeightPerDay();
        float x = width / 2 + (cell % 7) * width;
        // The +1 skips the weekday header row. width / 2 and height / 2 use integer division, so
        // the tap lands at or just left of and above each cell's centre.
        float y = height / 2 + (cell / 7 + 1) * height;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap. The idle afterwards lets
        // the list filter before the caller asserts.
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestData.idle();
    }
}
