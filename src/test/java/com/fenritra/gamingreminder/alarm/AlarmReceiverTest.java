/*
 * Drives AlarmReceiver end to end against Robolectric's shadow AlarmManager and
 * NotificationManager and the app's DatabaseHelper. Helpers build favorites flagged for
 * notification and store alarm rows, optionally scheduling them through setAlarm. fire then plays
 * the system's part by delivering the saved intent of the pending alarm due at a given time.
 * Assertions read posted notifications by request code, the remaining alarm rows, the favorite's
 * notification flag and what is still scheduled.
 */
package com.fenritra.gamingreminder.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Milliseconds in 24 hours; reminder times are the release date minus 0, 1 or 7 of these.
     */
    private static final long DAY = 86400000L;

    private Context context;
    private DatabaseHelper db;
    private ShadowAlarmManager alarmManager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Runs before the context and database helper are taken, so each test starts from the
        // state TestData.reset leaves.
        TestData.reset();
        context = TestData.context();
        db = DatabaseHelper.getDatabaseHelper(context);
        // The shadows record what was scheduled and what was posted, which is all these assertions
        // can observe of the receiver.
        alarmManager = shadowOf(context.getSystemService(AlarmManager.class));
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    /** A fired reminder posts its notification opening its own game page, drops its alarm, and clears the favorite's flag once none is left. */
    @Test
    public void firedReminderNotifiesAndClearsFlagWhenLast() {
        // Nova releases in 7 days and Lumen in 5, both stored with notification set to 1 by
        // favorite.
        Release nova = favorite(42, "Nova", 7);
        Release lumen = favorite(43, "Lumen", 5);
        // Nova gets two alarms so the first firing leaves one behind, and the flag must survive
        // that.
        scheduled(nova, "A day before release", nova.getDate() - DAY);
        scheduled(nova, "On release date", nova.getDate());
        scheduled(lumen, "On release date", lumen.getDate());

        // Fired in this order; fire delivers only the first alarm whose trigger time matches
        // exactly.
        fire(nova.getDate() - DAY);
        fire(lumen.getDate());

        // 422 is Nova's id 42 followed by "2", the digit for "A day before release".
        Notification notification = notifications.getNotification(422);
        assertEquals("Nova releases on " + nova.getHuman(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nova will release tomorrow", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent inside the notification's PendingIntent is what a tap on it would
        // start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GamePageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(42, ((Release) open.getSerializableExtra("UpcomingRelease")).getId());
        // 431 is Lumen's id 43 followed by "1" for "On release date", so the two releases'
        // notifications get different ids.
        assertEquals(43, ((Release) shadowOf(notifications.getNotification(431).contentIntent).getSavedIntent().getSerializableExtra("UpcomingRelease")).getId());
        assertEquals(Arrays.asList("On release date"), types(nova));
        // One Nova alarm remains, so the favorite keeps notification 1.
        assertEquals(1, db.readRelease(42).getNotification());

        fire(nova.getDate());

        notification = notifications.getNotification(421);
        assertEquals("Nova released today", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nova is now out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With no alarm rows left, the favorite's flag drops to 0 below.
        assertTrue(db.getAllAlarms(nova).isEmpty());
        assertEquals(0, db.readRelease(42).getNotification());
        // fire never removes anything from the shadow, so this empty list shows the receiver took
        // each alarm it handled off AlarmManager, Lumen's included.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    /** After a reboot every stored reminder is scheduled again at its own time. */
    @Test
    public void bootSchedulesEveryStoredReminderAgain() {
        Release first = favorite(7, "Orbit", 12);
        Release second = favorite(8, "Comet", 8);
        // stored writes rows only; nothing is in AlarmManager until the boot broadcast below.
        stored(first, "A week before release", first.getDate() - 7 * DAY);
        stored(second, "On release date", second.getDate());

        // Boot completed is the action on which the receiver schedules every stored row again.
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
        assertEquals(2, alarms.size());
        // Index 0 being Orbit's alarm assumes the receiver schedules stored alarms in the order
        // they were added.
        assertEquals(first.getDate() - 7 * DAY, alarms.get(0).getTriggerAtMs());
        // 73 is id 7 followed by "3" for "A week before release"; 81 below is id 8 followed by
        // "1".
        assertEquals(73, shadowOf(alarms.get(0).operation).getRequestCode());
        assertEquals(second.getDate(), alarms.get(1).getTriggerAtMs());
        assertEquals(81, shadowOf(alarms.get(1).operation).getRequestCode());
        // Only the first alarm's type is checked; RTC_WAKEUP uses wall-clock time and wakes the
        // device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
    }

    /** Request codes are the release id followed by the type digit (0 for an unknown type), shared by set, cancel and notification; messages follow the type. */
    @Test
    public void requestCodesAndMessagesFollowTheType() {
        AlarmReceiver receiver = new AlarmReceiver();
        assertEquals("1", receiver.getTypeId("On release date"));
        assertEquals("2", receiver.getTypeId("A day before release"));
        assertEquals("3", receiver.getTypeId("A week before release"));
        // Any type outside the three known names maps to "0".
        assertEquals("0", receiver.getTypeId("Every hour"));
        assertEquals("Nova is now out", receiver.getMessage("On release date", "Nova"));
        assertEquals("Nova will release tomorrow", receiver.getMessage("A day before release", "Nova"));
        assertEquals("Nova will release a week from now", receiver.getMessage("A week before release", "Nova"));
        // An unknown type leaves the message as the bare game name.
        assertEquals("Nova", receiver.getMessage("Every hour", "Nova"));

        Release release = favorite(42, "Nova", 30);
        // The week alarm is scheduled first, so the shadow list reads 423 then 422.
        Alarm week = scheduled(release, "A week before release", release.getDate() - 7 * DAY);
        scheduled(release, "A day before release", release.getDate() - DAY);
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        assertEquals(Arrays.asList(423, 422), codes);

        // Cancelling rebuilds request code 42 + "3" = 423, so only that PendingIntent goes and 422
        // stays.
        receiver.cancelAlarm(context, week);
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        assertEquals(422, shadowOf(alarmManager.getScheduledAlarms().get(0).operation).getRequestCode());
        // Delivering the remaining alarm both posts notification 422 and takes the alarm off
        // AlarmManager.
        receiver.onReceive(context, shadowOf(alarmManager.getScheduledAlarms().get(0).operation).getSavedIntent());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        // The cancelled week reminder never posts anything.
        assertNull(notifications.getNotification(423));
        assertEquals("Nova will release tomorrow", notifications.getNotification(422).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private Release favorite(long id, String name, int daysFromToday) {
        // releaseDoc gets the given id, game id id + 100, the day offset and platform 6;
        // favoriteRow turns that document into a storable row.
        _Release row = TestData.favoriteRow(TestData.releaseDoc(id, id + 100, name, daysFromToday, 6));
        // The flag is set before insertion, so the favorite starts with reminders on.
        row.setNotification(1);
        db.addFavorite(row);
        return row;
    }

    private Alarm stored(Release release, String type, long date) {
        Alarm alarm = TestData.alarm(release, type, date);
        db.addAlarm(alarm);
        return alarm;
    }

    private Alarm scheduled(Release release, String type, long date) {
        Alarm alarm = stored(release, type, date);
        // Each call uses a new receiver; the tests rely on one instance firing or cancelling what
        // another scheduled.
        new AlarmReceiver().setAlarm(context, alarm);
        return alarm;
    }

    /** Delivers the scheduled alarm due at this time to the receiver, as AlarmManager does. */
    private void fire(long triggerAt) {
        // Scans in the shadow's order and stops at the first exact match, so two alarms due at the
        // same instant could not be told apart here.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == triggerAt) {
                new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
                return;
            }
        }
        // Failing here keeps a mistyped time from passing as a silent no-op.
        throw new AssertionError("nothing scheduled at " + triggerAt);
    }

    private List<String> types(Release release) {
        // Types of the release's remaining alarm rows, in the order getAllAlarms returns them.
        List<String> types = new ArrayList<>();
        for (Alarm alarm : db.getAllAlarms(release)) {
            types.add(alarm.getType());
        }
        return types;
    }
}
