package com.fenritra.gamingreminder;

import android.app.Application;

import com.fenritra.gamingreminder.util.SharedPrefManager;

/**
 * Opens the preferences before any screen, receiver or service reads them.
 */
public class GamingReminderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefManager.init(this);
    }
}
