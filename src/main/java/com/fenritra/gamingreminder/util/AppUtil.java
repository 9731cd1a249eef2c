/*
 * Static helpers for a connectivity check and for date math. getDateBasedOnTimeZone turns a
 * millisecond timestamp into the end of its GMT calendar day in the device's zone, and daysBetween
 * and getDayOfMonth both build on it.
 */
package com.fenritra.gamingreminder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.TimeZone;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AppUtil {

    public static boolean doesInternetWork(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    public static long daysBetween(long millis) {
        ZonedDateTime date1 = getDateBasedOnTimeZone(millis);
        Instant instant1 = date1.toInstant();
        Instant instant2 = Instant.now();
        // This argument order counts a future timestamp as positive and a past one as negative.
        // toDays truncates, so 47 hours ahead counts as 1.
        Duration duration = Duration.between(instant2, instant1);
        return duration.toDays();
    }

    public static ZonedDateTime getDateBasedOnTimeZone(long millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(millis);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        LocalDate currentDate = null;
        boolean isSet = false;
        // Step back one day at a time until the date is valid
        while (!isSet) {
            try {
                // Calendar months count from 0 while LocalDate months count from 1, hence the +1.
                currentDate = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, dayOfMonth);
                isSet = true;
            } catch (DateTimeException ex) {
                dayOfMonth--;
            }
        }
        // The GMT year, month and day are reused as a local date at 23:59:59 in the default zone,
        // so the resulting instant can be hours away from millis in either direction.
        return ZonedDateTime.of(currentDate, LocalTime.of(23, 59, 59), ZoneId.of(TimeZone.getDefault().getID()));
    }

    public static int getDayOfMonth(long millis) {
        return getDateBasedOnTimeZone(millis).toLocalDate().getDayOfMonth();
    }

}
