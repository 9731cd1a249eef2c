// Stand-in for a rate-this-app prompt library (not served): counts launches and asks for a rating once due.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String PREFS = "rate_this_app";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    private static final String KEY_LAUNCHES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static Config config = new Config();

    /** Call once per launch: counts it and keeps the time of the first one. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1);
        editor.apply();
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    /** Shows the rate dialog when it is due; returns whether it was shown. */
    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        long first = prefs.getLong(KEY_FIRST_LAUNCH, now);
        boolean due = !prefs.getBoolean(KEY_OPT_OUT, false)
                && prefs.getInt(KEY_LAUNCHES, 0) >= config.criteriaLaunchTimes
                && now - first >= config.criteriaInstallDays * DAY_MS;
        if (!due) {
            return false;
        }
        // The title and button texts are fixed English strings here; the library takes them from
        // its string resources, and its Config can change them.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Rate this app")
                .setMessage(config.messageId);
        builder.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                optOut(context);
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        });
        // Later only closes the dialog here, so it shows again at the next check; the library also
        // records when Later was chosen and waits before asking again.
        builder.setNeutralButton("Later", null);
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                optOut(context);
            }
        });
        builder.show();
        return true;
    }

    private static void optOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;
        private int messageId;

        /** Asks after 7 days and 10 launches. */
        public Config() {
            criteriaInstallDays = 7;
            criteriaLaunchTimes = 10;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }
    }
}
