/*
 * Schedules, fires and cancels release reminders through AlarmManager, and posts the resulting
 * notification. setAlarm packs an Alarm's fields into intent extras. When the broadcast arrives,
 * onReceive rebuilds the Alarm, shows a notification, cancels and deletes the alarm, and clears
 * the release's notification flag once no alarms remain for it. On boot it reschedules every
 * stored alarm, since AlarmManager does not keep alarms across restarts. The same request-code
 * formula is used to set, cancel and identify notifications, so the three stay matched.
 */
package com.fenritra.gamingreminder.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);

        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){

            // Each stored alarm is registered again with its original time. An alarm whose time
            // has already passed is delivered by AlarmManager right away.
            for(Alarm alarm : databaseHelper.getAllAlarms()) {
                // Setting all the alarms that are in the database on boot
                setAlarm(context, alarm);
            }
        } else {
            long releaseId = intent.getLongExtra("releaseId", 0);
            long gameId = intent.getIntExtra("gameId", 0);
            String gameName = intent.getStringExtra("gameName");
            String type = intent.getStringExtra("type");
            long date = intent.getLongExtra("releaseDate", 0);

            Alarm alarm = new Alarm();
            alarm.setReleaseID(releaseId);
            alarm.setGameId(gameId);
            alarm.setGameName(gameName);
            alarm.setType(type);
            alarm.setDate(date);

            // The notification is built first because it reads the release from the database while
            // the alarm is still stored.
            createNotification(context, alarm);
            cancelAlarm(context, alarm);


            databaseHelper.deleteAlarm(alarm);

            _Release release = new _Release();
            release.setId(releaseId);
            // The release flag is reset only after the last alarm for that release has fired.
            // Example: with week and day reminders set, the week reminder leaves one alarm, so the
            // flag stays on.
            if(databaseHelper.getNumberOfAlarms(release) == 0){
                release.setNotification(0);
                databaseHelper.updateReleaseNotification(release);
            }
        }
    }

    /**
     * Registers a one-shot RTC_WAKEUP alarm that delivers this Alarm's fields back to onReceive as
     * extras.
     */
    public void setAlarm(Context context, Alarm alarm) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        intent.putExtra("releaseId", alarm.getReleaseID());
        intent.putExtra("gameName", alarm.getGameName());
        intent.putExtra("gameId", alarm.getGameId());
        intent.putExtra("releaseDate", alarm.getDate());
        intent.putExtra("type", alarm.getType());

        // The request code joins the release id's digits with the type digit. Example: release
        // 1234 with "A day before release" gives "12342", which parses to 12342. Parsing throws
        // NumberFormatException when the joined number exceeds Integer.MAX_VALUE, which happens
        // for release ids above 214748364. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // alarm with the same code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(String.valueOf(alarm.getReleaseID()) + getTypeId(alarm.getType())), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The UTC calendar round trip returns the same epoch milliseconds that getDate held.
        calendar.setTimeInMillis(alarm.getDate());

        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTime().getTime(), pendingIntent);
    }

    public void cancelAlarm(Context context, Alarm alarm) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        // Intent matching ignores extras, so a bare intent with the same component and request
        // code finds the PendingIntent that setAlarm created.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(String.valueOf(alarm.getReleaseID()) + getTypeId(alarm.getType())), intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    private void createNotification(Context context, Alarm alarm) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        String NOTIFICATION_CHANNEL_ID = "Gaming Reminder";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            // From Android O onward a channel is required. Its id is "ID" and its user-visible
            // name is the string above. Creating an existing channel again leaves it unchanged.
            NotificationChannel notificationChannel = new NotificationChannel("ID", NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            // Before Android O the channel id passed to the builder is ignored.
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        }

        String message = getMessage(alarm.getType(), alarm.getGameName());

        Intent notificationIntent = new Intent(context, GamePageActivity.class);

        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        Release clickedGameRelease = databaseHelper.readRelease(alarm.getReleaseID());

        Bundle bundle = new Bundle();
        bundle.putSerializable("UpcomingRelease", clickedGameRelease);
        notificationIntent.putExtras(bundle);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each notification gets its own content intent, keyed by its notification id; a shared
        // one would be updated to open the release of the latest notification.
        int notificationId = Integer.parseInt(String.valueOf(alarm.getReleaseID()) + getTypeId(alarm.getType()));
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String releaseMessage = alarm.getGameName();

        // Only the exact "On release date" type counts as released. Every other type appends the
        // release's getHuman text instead.
        if (alarm.getType().equals("On release date")) {
            releaseMessage += " released today";
        } else {
            releaseMessage += " releases on " + clickedGameRelease.getHuman();
        }

        mBuilder.setSmallIcon(R.drawable.ic_gamepad_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentTitle(releaseMessage)
                .setTicker(message)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Reusing the request-code formula as the notification id means a second notification for
        // the same release and type replaces the first.
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Maps the three known reminder types to the digits 3, 2 and 1. Any other string yields "0",
     * and a null type throws from the switch.
     */
    public String getTypeId(String type) {
        String typeId = "0";

        switch (type) {
            case "A week before release":
                typeId = "3";
                break;
            case "A day before release":
                typeId = "2";
                break;
            case "On release date":
                typeId = "1";
                break;
        }

        return typeId;
    }

    /**
     * Unknown types return only the game name, with nothing appended.
     */
    public String getMessage(String type, String gameName) {
        String message = gameName;

        switch (type) {
            case "A week before release":
                message += " will release a week from now";
                break;
            case "A day before release":
                message += " will release tomorrow";
                break;
            case "On release date":
                message += " is now out";
                break;
        }

        return message;
    }
}
