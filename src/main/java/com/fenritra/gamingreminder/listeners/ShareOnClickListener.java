/*
 * Opens the system share chooser with a plain-text message about a release when the share control
 * is clicked.
 */
package com.fenritra.gamingreminder.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenritra.gamingreminder.model.Release;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ShareOnClickListener implements View.OnClickListener {
    private Context mContext;
    private Release mRelease;
    private DateFormat mHumanDateFormat;

    public ShareOnClickListener(Context context, Release release) {
        this.mContext = context;
        this.mRelease = release;
        this.mHumanDateFormat = new SimpleDateFormat("yyyy-MMM-dd");
    }

    @Override
    public void onClick(View view) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // With no game attached, the body stays empty and no subject or text extras are added, but
        // the chooser still opens.
        String shareBody = "";
        if (mRelease.getGame() != null) {
            String status = " will release in ";
            // A release dated at or before the current time reads "released on"; a later one reads
            // "will release in", followed by the release's stored human-readable date.
            if (Calendar.getInstance().getTimeInMillis() >= mRelease.getDate())
                status = " released on ";
            shareBody = mRelease.getGame().getName() + status + mRelease.getHuman();
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Gaming Reminder");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        }
        mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
