/*
 * Binds one row of the favorites list from a database cursor to the release views inherited from
 * ReleaseHolder plus extra favorite actions. setFavoriteDetails reads the row's columns and
 * rebuilds a _Release with its game, cover and companies. It then passes that release to
 * setRelease, calls initReleaseActions to set icon states from the cursor, and calls
 * initReleasesListeners to attach the click handlers. Because holders are reused for different
 * rows, each bind resets icons and texts before applying the new row's state.
 * setFavoriteReleaseAdapter must be called before binding, since the favorite handler captures the
 * adapter when it is created.
 */
package com.fenritra.gamingreminder.model;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.activities.MainActivity;
import com.fenritra.gamingreminder.adapters.FavoriteReleasesAdapter;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.fragments.AddNoteFragment;
import com.fenritra.gamingreminder.fragments.EditAlarmsFragment;
import com.fenritra.gamingreminder.listeners.FavoriteOnClickListener;
import com.fenritra.gamingreminder.listeners.ShareOnClickListener;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteHolder extends ReleaseHolder {

    public LinearLayout releasesActions;
    private TextView daysLeftTxt;
    private RelativeLayout toProfile, mAddToFavorite, mAddNote, mEditAlarms, mShareRelease;
    private ImageView mHeartIcon, mNoteIcon, mAlarmIcon;
    private TextView mNoteText;
    private FavoriteReleasesAdapter mFavoriteReleaseAdapter;

    /**
     * Looks up each action view once per holder, so later binds only change the contents of those
     * views.
     */
    public FavoriteHolder(View v) {
        super(v);
        daysLeftTxt = v.findViewById(R.id.days_counter);
        releasesActions = v.findViewById(R.id.release_actions);
        toProfile = v.findViewById(R.id.to_profile);
        mAddToFavorite = v.findViewById(R.id.favorite);
        mAddNote = v.findViewById(R.id.add_note);
        mEditAlarms = v.findViewById(R.id.alarms);
        mShareRelease = v.findViewById(R.id.share);
        mHeartIcon = v.findViewById(R.id.favorite_icon);
        mNoteIcon = v.findViewById(R.id.note_icon);
        mAlarmIcon = v.findViewById(R.id.alarm_icon);
        mNoteText = v.findViewById(R.id.note_txt);
    }

    public void setFavoriteDetails(Cursor cursor) {
        resetReleaseFields();
        String gameTitle = cursor.getString(cursor.getColumnIndex("game_name"));
        String gameDate = cursor.getString(cursor.getColumnIndex("human"));
        String coverId = cursor.getString(cursor.getColumnIndex("id_image"));

        long releaseId = cursor.getLong(cursor.getColumnIndex("release_id"));
        long addedOn = cursor.getLong(cursor.getColumnIndex("added_on"));
        long gameId = cursor.getLong(cursor.getColumnIndex("game_id"));
        int m = cursor.getInt(cursor.getColumnIndex("month"));
        int y = cursor.getInt(cursor.getColumnIndex("year"));
        int d = cursor.getInt(cursor.getColumnIndex("day_month"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        int noteAdded = cursor.getInt(cursor.getColumnIndex("note_added"));
        int notification = cursor.getInt(cursor.getColumnIndex("notification_enabled"));
        int autoUpdate = cursor.getInt(cursor.getColumnIndex("auto_update_release"));
        long oDate = cursor.getLong(cursor.getColumnIndex("original_date"));
        long updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));

        // Platforms are stored as a JSON array of integer ids; a null value or "[]" skips both
        // parsing and the platform layout. If an element is not an integer, the error is logged
        // and the ids read before it are still laid out.
        String jsonPlatforms = cursor.getString(cursor.getColumnIndex("platforms"));
        List<Integer> platforms = new ArrayList<>();
        if (jsonPlatforms != null && !jsonPlatforms.equals("[]")) {
            try {
                JSONArray json = new JSONArray(jsonPlatforms);
                for (int i = 0; i < json.length(); i++) {
                    platforms.add(json.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initReleaseGamePlatformsLayout(platforms);
        }

        // The day count picks the label: 0 or less reads "Now out" and hides the alarm editor, 1
        // reads "1 day", and 12, for example, reads "12 days"; the editor is shown for any
        // positive count.
        long days = AppUtil.daysBetween(date);
        if (days <= 0) {
            daysLeftTxt.setText("Now out");
            mEditAlarms.setVisibility(View.GONE);
        } else if (days == 1) {
            daysLeftTxt.setText(Long.toString(days) + " day");
            mEditAlarms.setVisibility(View.VISIBLE);
        } else {
            daysLeftTxt.setText(Long.toString(days) + " days");
            mEditAlarms.setVisibility(View.VISIBLE);
        }

        mTxtGameTitle.setText(gameTitle);
        mTxtReleaseDate.setText(gameDate);

        // Rebuilt from the cursor so the action handlers and the game page receive the stored
        // values, including the original date and the auto update flag. It is final so the profile
        // handler below can capture it.
        final _Release release = new _Release();
        release.setId(releaseId);
        release.setAddedOn(addedOn);
        release.setHuman(gameDate);
        release.setM(m);
        release.setUpdatedAt(updatedAt);
        release.setY(y);
        release.setDate(date);
        release.setNoteAdded(noteAdded);
        release.setPlatforms(platforms);
        release.setNotification(notification);
        release.setAutoUpdate(autoUpdate);
        release.setOriginalDate(oDate);
        release.setDayOfMonth(d);

        GameRelease game = new GameRelease();
        game.setName(gameTitle);
        game.setId(gameId);

        Cover cover = new Cover();
        cover.setImage_id(coverId);
        game.setCover(cover);
        loadCover(cover);

        // Companies are read back by the type tag written when the favorite was added, with one
        // query per type.
        DatabaseHelper mDatabaseHelper = getDatabaseHelper();
        ArrayList<Company> developers = mDatabaseHelper.readCompanies(release, "developer");
        ArrayList<Company> publishers = mDatabaseHelper.readCompanies(release, "publisher");
        game.setDevelopers(developers);
        game.setPublishers(publishers);
        release.setGame(game);
        setRelease(release);
        // The same cursor, still positioned on this row, supplies the flags for the action icons.
        initReleaseActions(cursor);
        initReleasesListeners();

        // Opens the game page with this release passed as a Serializable under "UpcomingRelease".
        toProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openProfile = new Intent(v.getContext(), GamePageActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("UpcomingRelease", release);
                openProfile.putExtras(b);
                v.getContext().startActivity(openProfile);
            }
        });
    }

    /**
     * Every row in this list is a favorite, so the heart is set red unconditionally. The alarm and
     * note icons switch to their active versions only when the stored flags equal 1.
     */
    public void initReleaseActions(Cursor cursor) {
        resetFavoriteFields();
        mHeartIcon.setImageResource(R.drawable.ic_favorite_red);
        int notification = cursor.getInt(cursor.getColumnIndex("notification_enabled"));
        if (notification == 1) {
            mAlarmIcon.setImageResource(R.drawable.ic_notification_blue);
        }
        int addNote = cursor.getInt(cursor.getColumnIndex("note_added"));
        if (addNote == 1) {
            mNoteIcon.setImageResource(R.drawable.ic_note_red);
            mNoteText.setText("Edit note");
        }
    }

    /**
     * Each bind attaches new handlers for the current release, replacing those from the holder's
     * previous row. The note and alarm dialogs receive the icon views they update, and the cast
     * requires mContext to be a MainActivity.
     */
    private void initReleasesListeners() {
        mAddToFavorite.setOnClickListener(new FavoriteOnClickListener(mContext, mRelease, mFavoriteReleaseAdapter));
        mAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNoteFragment dialog = new AddNoteFragment();
                dialog.setDatabaseHelper(mDatabaseHelper);
                dialog.setRelease(mRelease);
                dialog.setIcon(mNoteIcon);
                dialog.setNoteTxt(mNoteText);
                dialog.show(((MainActivity) mContext).getSupportFragmentManager(), dialog.getTag());
            }
        });
        mEditAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAlarmsFragment dialog = new EditAlarmsFragment();
                dialog.setDatabaseHelper(mDatabaseHelper);
                dialog.setRelease(mRelease);
                dialog.setIcon(mAlarmIcon);
                dialog.show(((MainActivity) mContext).getSupportFragmentManager(), dialog.getTag());
            }
        });
        mShareRelease.setOnClickListener(new ShareOnClickListener(mContext, mRelease));
    }

    /**
     * Returns the alarm and note icons and the note text to their inactive defaults, so a reused
     * holder shows no flags from its previous row.
     */
    private void resetFavoriteFields() {
        mAlarmIcon.setImageDrawable(null);
        mNoteIcon.setImageDrawable(null);
        mNoteText.setText("");
        mAlarmIcon.setImageResource(R.drawable.ic_notification);
        mNoteIcon.setImageResource(R.drawable.ic_note);
        mNoteText.setText("Add note");
    }

    @Override
    protected void loadCover(Cover cover) {
        if (!mIsCoversHidden) {
            if (cover != null) {
                if (!cover.getMedCoverImage().isEmpty()) {
                    Picasso.with(mContext).load(cover.getMedCoverImage()).fit().centerCrop().into(mCoverImageView);
                }
            }
        } else {
            mCoverThumbnail.setVisibility(View.INVISIBLE);
        }
    }

    public void setFavoriteReleaseAdapter(FavoriteReleasesAdapter mFavoriteReleaseAdapter) {
        this.mFavoriteReleaseAdapter = mFavoriteReleaseAdapter;
    }
}
