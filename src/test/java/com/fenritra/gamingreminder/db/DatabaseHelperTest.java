/*
 * Exercises DatabaseHelper's SQLite storage of favorite releases and of the companies, notes and
 * alarms tied to them, plus the date updates that move alarms. Favorites are built from TestData
 * documents as _Release rows; scheduled alarms are read back from the shadow AlarmManager through
 * scheduledTimes, which also fails if two alarms share a time. Several checks show that a note or
 * alarm row alone is not enough: the favorite row's noteAdded and notification flags decide
 * whether they count.
 */
package com.fenritra.gamingreminder.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.Company;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Note;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Milliseconds in a day, the unit of the day-before and week-before alarm offsets.
     */
    private static final long DAY = 86400000L;

    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        context = TestData.context();
        db = DatabaseHelper.getDatabaseHelper(context);
    }

    /** A favorite and its companies come back with platforms [6,48], game, cover, developers and publishers; its game exists. */
    @Test
    public void favoriteRoundTrip() {
        // Release 1 of game 10, 20 days out, on platforms 6 and 48.
        _Release release = favorite(1, 10, "Alpha", 20, 6, 48);
        db.addFavorite(release);
        // Companies are stored under release id 1 and split by type into developers and publishers
        // on read.
        db.addCompany(company(1, 100, "Dev", "developer"));
        db.addCompany(company(1, 200, "Pub", "publisher"));

        _Release listed = db.getAllFavorites().get(0);
        _Release read = db.readRelease(1);
        // The list query and the single-row read must rebuild the same object.
        for (_Release back : Arrays.asList(listed, read)) {
            assertEquals(Arrays.asList(6, 48), back.getPlatforms());
            assertEquals(release.getDate(), back.getDate());
            assertEquals(release.getUpdatedAt(), back.getUpdatedAt());
            assertEquals("Alpha", back.getGame().getName());
            assertEquals("co10", back.getGame().getCover().getImage_id());
            assertEquals("Dev", back.getGame().getDevelopers().get(0).getName());
            assertEquals(1, back.getGame().getDevelopers().size());
            assertEquals("Pub", back.getGame().getPublishers().get(0).getName());
            assertEquals(1, back.getGame().getPublishers().size());
        }
        // No row has id 2, so the read gives null.
        assertNull(db.readRelease(2));
        Game game = new Game();
        game.setId(10);
        // gameExists matches on the game id 10, not on the release id.
        assertTrue(db.gameExists(game));
        game.setId(20);
        assertFalse(db.gameExists(game));
    }

    /** Note and alarm state follow the favorite row's flags, not the note and alarm rows alone. */
    @Test
    public void noteAndAlarmFollowTheRowFlags() {
        _Release release = favorite(1, 10, "Alpha", 20, 6);
        db.addFavorite(release);
        Note note = new Note();
        note.setReleaseId(1);
        note.setText("Pre-order");
        db.addNote(note);
        // The note and alarm rows are stored while both flags on the favorite row are still unset.
        db.addAlarm(TestData.alarm(release, "A day before release", release.getDate() - DAY));

        // The rows exist, but with the flags unset neither counts.
        assertFalse(db.noteExists(release));
        assertFalse(db.alarmExists(release));
        _Release unflagged = db.getAllFavorites().get(0);
        assertNull(unflagged.getNote());
        // The unflagged release gets no note, and its stored alarm type reports 0.
        assertEquals(Integer.valueOf(0), unflagged.getAlarms().get("A day before release"));

        // Each flag is written through its own update method.
        release.setNoteAdded(1);
        db.updateNoteRelease(release);
        release.setNotification(1);
        db.updateReleaseNotification(release);

        assertTrue(db.noteExists(release));
        assertTrue(db.alarmExists(release));
        _Release flagged = db.getAllFavorites().get(0);
        assertEquals("Pre-order", flagged.getNote().getText());
        assertEquals(Integer.valueOf(1), flagged.getAlarms().get("A day before release"));
        // A type with no stored alarm row reports 0 even with the flag on.
        assertEquals(Integer.valueOf(0), flagged.getAlarms().get("On release date"));
        // A favorite that was never added has no note.
        assertFalse(db.noteExists(favorite(2, 20, "Bravo", 20, 6)));
    }

    /** A backed-up favorite is restored with its note, its flagged alarms (stored and scheduled) and its companies. */
    @Test
    public void restoredFavoriteGetsAlarmsAndCompanies() {
        _Release backup = favorite(1, 10, "Alpha", 20, 6);
        // The backup is never passed to addFavorite; addRestoredRelease must create the row and
        // everything below from this object.
        backup.setNoteAdded(1);
        Note note = new Note();
        note.setReleaseId(1);
        note.setText("Pre-order");
        backup.setNote(note);
        backup.setNotification(1);
        // Types marked 1 are the ones restored, timed from the release date: date - DAY and date -
        // 7 * DAY here.
        backup.getAlarms().put("A day before release", 1);
        backup.getAlarms().put("A week before release", 1);
        backup.getGame().setDevelopers(new ArrayList<>(Arrays.asList(company(1, 100, "Dev", "developer"))));
        backup.getGame().setPublishers(new ArrayList<>(Arrays.asList(company(1, 200, "Pub", "publisher"))));

        // The receiver is passed in so restored alarms are scheduled as well as stored.
        db.addRestoredRelease(context, backup, new AlarmReceiver());

        Map<String, Long> alarms = new HashMap<>();
        for (Alarm alarm : db.getAllAlarms(backup)) {
            alarms.put(alarm.getType(), alarm.getDate());
        }
        Map<String, Long> expected = new HashMap<>();
        expected.put("A day before release", backup.getDate() - DAY);
        expected.put("A week before release", backup.getDate() - 7 * DAY);
        assertEquals(expected, alarms);
        // The scheduled trigger times must be exactly the stored ones.
        assertEquals(new HashSet<>(expected.values()), scheduledTimes());
        assertEquals("Pre-order", db.readNote(backup).getText());
        _Release read = db.readRelease(1);
        assertEquals("Dev", read.getGame().getDevelopers().get(0).getName());
        assertEquals("Pub", read.getGame().getPublishers().get(0).getName());
    }

    /** The five favorite sorts: by name, newest and oldest added, releasing first and last. */
    @Test
    public void favoriteSortOrders() {
        _Release alpha = favorite(1, 10, "Alpha", 20, 6);
        // Added-on values 2000, 1000, 3000 and release days 20, 5, 12 give each sort a different
        // order, and inserting in yet another order keeps insertion order from passing by chance.
        alpha.setAddedOn(2000);
        _Release bravo = favorite(2, 20, "Bravo", 5, 6);
        bravo.setAddedOn(1000);
        _Release charlie = favorite(3, 30, "Charlie", 12, 6);
        charlie.setAddedOn(3000);
        db.addFavorite(bravo);
        db.addFavorite(charlie);
        db.addFavorite(alpha);

        assertEquals(Arrays.asList(1L, 2L, 3L), ids(db.getFavoritesByName()));
        // Newest added: Charlie 3000, Alpha 2000, Bravo 1000.
        assertEquals(Arrays.asList(3L, 1L, 2L), ids(db.getFavoritesByAddedNewest()));
        assertEquals(Arrays.asList(2L, 1L, 3L), ids(db.getFavoritesByAddedOldest()));
        // Releasing first: Bravo on day 5, Charlie on day 12, Alpha on day 20.
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(db.getFavoritesByReleasingFirst()));
        assertEquals(Arrays.asList(1L, 3L, 2L), ids(db.getFavoritesByReleasingLast()));
    }

    /** A calendar day lists that month's and day's favorites only, by release time. */
    @Test
    public void dayCursorMatchesMonthAndDay() {
        // Alpha and Bravo both release on the 12th of this month; Bravo is moved three hours
        // earlier below.
        _Release noon = favorite(1, 10, "Alpha", untilDay(0, 12), 6);
        _Release morning = favorite(2, 20, "Bravo", untilDay(0, 12), 6);
        morning.setDate(morning.getDate() - 3 * 3600000L);
        db.addFavorite(noon);
        db.addFavorite(morning);
        // Charlie is a day later and Delta is on the 12th of next month, so both must be left out.
        db.addFavorite(favorite(3, 30, "Charlie", untilDay(0, 13), 6));
        db.addFavorite(favorite(4, 40, "Delta", untilDay(1, 12), 6));

        // Ordered by time, Bravo's earlier release comes first.
        assertEquals(Arrays.asList(2L, 1L), ids(db.getReleasesByDayCursor(noon.getM(), noon.getDayOfMonth())));
    }

    /** A moved release moves its row, calendar day and alarms (each at its offset); updateReleaseExceptDate keeps them, updateReleaseDate moves them again. */
    @Test
    public void updateReleaseMovesDateAndAlarms() {
        // Release on the 10th of next month with reminders on; its two alarms are stored and
        // scheduled below.
        _Release release = favorite(1, 10, "Alpha", untilDay(1, 10), 6);
        release.setNotification(1);
        db.addFavorite(release);
        AlarmReceiver receiver = new AlarmReceiver();
        for (Alarm alarm : Arrays.asList(TestData.alarm(release, "On release date", release.getDate()),
                TestData.alarm(release, "A day before release", release.getDate() - DAY))) {
            db.addAlarm(alarm);
            receiver.setAlarm(context, alarm);
        }

        // A fresh release with the same id, dated the 20th of next month.
        Release moved = TestData.release(TestData.releaseDoc(1, 10, "Alpha", untilDay(1, 20), 6));
        // updateRelease moves the row's date and re-times each alarm at its same offset from the
        // release.
        db.updateRelease(context, moved);

        Map<String, Long> expected = new HashMap<>();
        expected.put("On release date", moved.getDate());
        expected.put("A day before release", moved.getDate() - DAY);
        assertEquals(expected, alarmDates(release));
        // Set equality plus the duplicate check in scheduledTimes means exactly these two alarms
        // remain and the old times are gone.
        assertEquals(new HashSet<>(expected.values()), scheduledTimes());
        assertEquals(moved.getDate(), db.readRelease(1).getDate());
        // The calendar day cursor now finds the release on its new day.
        assertEquals(Arrays.asList(1L), ids(db.getReleasesByDayCursor(moved.getM(), AppUtil.getDayOfMonth(moved.getDate()))));

        // A new name and a date on the 25th, but updateReleaseExceptDate leaves the date alone.
        Release renamed = TestData.release(TestData.releaseDoc(1, 10, "Alpha Remastered", untilDay(1, 25), 6));
        db.updateReleaseExceptDate(renamed);

        assertEquals(moved.getDate(), db.readRelease(1).getDate());
        assertEquals("Alpha Remastered", db.readRelease(1).getGame().getName());
        assertEquals(expected, alarmDates(release));
        assertEquals(new HashSet<>(expected.values()), scheduledTimes());

        // The same row redated to the 5th, two months ahead.
        _Release redated = favorite(1, 10, "Alpha", untilDay(2, 5), 6);
        // updateReleaseDate takes the receiver so it can reschedule the alarms itself.
        db.updateReleaseDate(redated, context, receiver);

        expected.put("On release date", redated.getDate());
        expected.put("A day before release", redated.getDate() - DAY);
        assertEquals(expected, alarmDates(release));
        assertEquals(new HashSet<>(expected.values()), scheduledTimes());
        assertEquals(redated.getDate(), db.readRelease(1).getDate());
    }

    private static _Release favorite(long id, long gameId, String name, int daysFromToday, int... platforms) {
        // Each favorite row is built from a TestData release document with the given ids, day
        // offset and platforms.
        return TestData.favoriteRow(TestData.releaseDoc(id, gameId, name, daysFromToday, platforms));
    }

    /**
     * The type string is what DatabaseHelper splits into developers or publishers on read.
     */
    private static Company company(long releaseId, long id, String name, String type) {
        Company company = new Company();
        company.setReleaseId(releaseId);
        company.setId(id);
        company.setName(name);
        company.setType(type);
        return company;
    }

    /** Days from today to the given day of the month that lies the given number of months ahead. */
    private static int untilDay(int monthsAhead, int dayOfMonth) {
        // Example: on the 15th, untilDay(0, 12) is -3 and untilDay(1, 12) is this month's length
        // minus 3. withDayOfMonth throws for a day the target month lacks; the tests use days 5 to
        // 25.
        LocalDate today = LocalDate.now();
        return (int) ChronoUnit.DAYS.between(today, today.plusMonths(monthsAhead).withDayOfMonth(dayOfMonth));
    }

    private Map<String, Long> alarmDates(Release release) {
        Map<String, Long> dates = new HashMap<>();
        for (Alarm alarm : db.getAllAlarms(release)) {
            dates.put(alarm.getType(), alarm.getDate());
        }
        return dates;
    }

    private Set<Long> scheduledTimes() {
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Set<Long> times = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // Equal sizes mean no two scheduled alarms share a trigger time, so a leftover alarm at a
        // repeated time fails here instead of hiding in the set.
        assertEquals(times.size(), alarmManager.getScheduledAlarms().size());
        return times;
    }

    /**
     * Reads from the cursor's current position to the end and then closes it, so each cursor can
     * be read only once.
     */
    private static List<Long> ids(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The column index is looked up by name, so the order of the query's columns does not
            // matter.
            ids.add(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COL_RELEASE_ID)));
        }
        cursor.close();
        return ids;
    }
}
