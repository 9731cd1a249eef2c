/*
 * Toggles a release in and out of the local favorites when its heart control is clicked. A click
 * on a release not yet stored writes a favorite row and its developer and publisher companies; a
 * release dated now or later also gets a default alarm, which is stored and then scheduled through
 * AlarmReceiver. A click on a stored release opens a confirmation dialog whose positive button
 * removes the release, its note, its alarms and its companies. It then resets whichever icons and
 * layouts were passed in, and re-queries the favorites adapter if one was given.
 */
package com.fenritra.gamingreminder.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.adapters.FavoriteReleasesAdapter;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.Company;
import com.fenritra.gamingreminder.model.Note;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.Calendar;

public class FavoriteOnClickListener implements View.OnClickListener {
    private Context mContext;
    private Release mRelease;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Optional views: each constructor fills a different subset, and fields it leaves unset stay
     * null, which is why most view updates below test for null first.
     */
    private ImageView mAlarmIcon;
    private ImageView mNoteIcon;
    private ImageView mHeartIcon;
    private RelativeLayout mAddNote;
    private RelativeLayout mEditAlarms;
    private AlarmReceiver mAlarmReceiver;
    private FavoriteReleasesAdapter mFavoriteReleasesAdapter;

    /**
     * Used where every action view is at hand, so a click can update all icons and layouts.
     */
    public FavoriteOnClickListener(Context context, Release release, ImageView alarmIcon, ImageView heartIcon, ImageView noteIcon, RelativeLayout addNote, RelativeLayout editAlarms) {
        this.mDatabaseHelper = DatabaseHelper.getDatabaseHelper(context);
        this.mAlarmReceiver = new AlarmReceiver();
        this.mContext = context;
        this.mRelease = release;
        this.mAlarmIcon = alarmIcon;
        this.mHeartIcon = heartIcon;
        this.mNoteIcon = noteIcon;
        this.mAddNote = addNote;
        this.mEditAlarms = editAlarms;
    }

    /**
     * Keeps only the heart icon; the alarm, note and layout fields stay null.
     */
    public FavoriteOnClickListener(Context context, Release release, ImageView heartIcon) {
        this.mDatabaseHelper = DatabaseHelper.getDatabaseHelper(context);
        this.mContext = context;
        this.mRelease = release;
        this.mAlarmReceiver = new AlarmReceiver();
        this.mHeartIcon = heartIcon;
    }

    /**
     * Keeps no views; after a delete the adapter refreshes its list instead.
     */
    public FavoriteOnClickListener(Context context, Release release, FavoriteReleasesAdapter mFavoriteReleaseAdapter) {
        this.mContext = context;
        this.mRelease = release;
        this.mAlarmReceiver = new AlarmReceiver();
        this.mDatabaseHelper = DatabaseHelper.getDatabaseHelper(context);
        this.mFavoriteReleasesAdapter = mFavoriteReleaseAdapter;
    }

    @Override
    public void onClick(View view) {
        // Whether the release is already in the favorites table decides the branch: absent means
        // add, present means ask before deleting.
        if (!mDatabaseHelper.favoriteExists(mRelease)) {
            _Release _release = new _Release();
            _release.setRelease(mRelease);
            // New favorites start with auto update on (1).
            _release.setAutoUpdate(1);
            // Only releases dated now or later get a default alarm; a release already out is saved
            // with the notification flag left unset.
            if (mRelease.getDate() >= Calendar.getInstance().getTimeInMillis()) {
                _release.setNotification(1);
                Alarm defaultAlarm = new Alarm();
                defaultAlarm.setType("On release date");
                defaultAlarm.setReleaseID(mRelease.getId());
                defaultAlarm.setDate(mRelease.getDate());
                defaultAlarm.setGameId(mRelease.getGame().getId());
                defaultAlarm.setGameName(mRelease.getGame().getName());
                // addAlarm returns -1 on failure; then nothing is scheduled and only a toast is
                // shown, while the favorite itself is still added below.
                if (mDatabaseHelper.addAlarm(defaultAlarm) != -1) {
                    if (mAlarmIcon != null)
                        mAlarmIcon.setImageResource(R.drawable.ic_notification_blue);
                    mAlarmReceiver.setAlarm(mContext, defaultAlarm);
                } else {
                    Toast.makeText(mContext, "Problem has occurred on adding default alarm", Toast.LENGTH_SHORT).show();
                }
            }
            _release.setDayOfMonth(AppUtil.getDayOfMonth(mRelease.getDate()));
            _release.setNoteAdded(0);
            _release.setAddedOn(Calendar.getInstance().getTimeInMillis());
            // Companies are written only after the favorite row succeeds. Each is tagged with the
            // release id and a "developer" or "publisher" type so it can be read back per release
            // by type.
            if (mDatabaseHelper.addFavorite(_release) != -1) {
                if (mRelease.getGame().getDevelopers() != null)
                    for (Company developer : mRelease.getGame().getDevelopers()) {
                        developer.setReleaseId(mRelease.getId());
                        developer.setType("developer");
                        mDatabaseHelper.addCompany(developer);
                    }
                if (mRelease.getGame().getPublishers() != null)
                    for (Company publisher : mRelease.getGame().getPublishers()) {
                        publisher.setReleaseId(mRelease.getId());
                        publisher.setType("publisher");
                        mDatabaseHelper.addCompany(publisher);
                    }
                if (mAddNote != null)
                    mAddNote.setVisibility(View.VISIBLE);
                // The alarm editor is shown only for releases not yet out, the same date rule used
                // for the default alarm above.
                if (mEditAlarms != null) {
                    if(mRelease.getDate() >= Calendar.getInstance().getTimeInMillis()){
                        mEditAlarms.setVisibility(View.VISIBLE);
                    }else{
                        mEditAlarms.setVisibility(View.GONE);
                    }
                }
                mHeartIcon.setImageResource(R.drawable.ic_favorite_red);
            } else {
                Toast.makeText(mContext, "Problem has occurred on adding", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Deleting needs confirmation; both buttons share one listener, which acts only on the
            // positive one.
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext())
                    .setMessage("This will also delete its note and its alarms")
                    .setTitle("Do you want to delete this release from your favorites?")
                    .setPositiveButton("Yes", dialogDeleteRelease)
                    .setNegativeButton("No", dialogDeleteRelease);
            dialog.show();
        }
    }

    /**
     * Runs the delete after confirmation. The release row goes first; only when that does not
     * return -1 are the note, alarms and companies removed, so a failed delete leaves the related
     * rows in place.
     */
    private DialogInterface.OnClickListener dialogDeleteRelease = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (mDatabaseHelper.deleteRelease(mRelease) != -1L) {
                    // The note is identified by its release id alone.
                    Note note = new Note();
                    note.setReleaseId(mRelease.getId());
                    mDatabaseHelper.deleteNote(note);
                    ArrayList<Alarm> alarms = mDatabaseHelper.getAllAlarms(mRelease);
                    // Each alarm is cancelled with the system before its row is deleted, so no
                    // pending alarm outlives its record.
                    for (Alarm alarm : alarms) {
                        mAlarmReceiver.cancelAlarm(mContext, alarm);
                        mDatabaseHelper.deleteAlarm(alarm);
                    }
                    // readCompanies is called here without a type, so developers and publishers
                    // are both returned and deleted.
                    ArrayList<Company> developers = mDatabaseHelper.readCompanies(mRelease);
                    for (Company company : developers) {
                        mDatabaseHelper.deleteCompany(company);
                    }

                    if (mHeartIcon != null)
                        mHeartIcon.setImageResource(R.drawable.ic_favorite);
                    if (mNoteIcon != null)
                        mNoteIcon.setImageResource(R.drawable.ic_note);
                    if (mAlarmIcon != null)
                        mAlarmIcon.setImageResource(R.drawable.ic_notification);
                    if (mAddNote != null)
                        mAddNote.setVisibility(View.GONE);
                    if (mEditAlarms != null)
                        mEditAlarms.setVisibility(View.GONE);


                    // Re-queries with the saved sort order, falling back to "Name" when none is
                    // stored, so the removed release drops out of the list.
                    if (mFavoriteReleasesAdapter != null)
                        mFavoriteReleasesAdapter.updateCursor(SharedPrefManager.read("favorite_sort_new",
                                "Name"));
                } else {
                    Toast.makeText(mContext, "Problem has occurred on deleting", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
