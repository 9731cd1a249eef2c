package com.fenritra.gamingreminder.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.adapters.AlarmsTypeAdapter;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;

/**
 * Displays new rounded bottom sheet dialog fragment that lists alarm options
 * <p>
 * - Alarm options extend with Alarms Type Adapter
 * - Alarms Type Adapter requires a release, database helper, and imageview instance as a field
 *
 */
public class EditAlarmsFragment extends RoundedBottomSheetDialogFragment {

    // List of alarms
    private ListView mTypeOfAlarmsList;
    // Adapter of alarm types
    private AlarmsTypeAdapter mAlarmsAdapter;
    // Database
    private DatabaseHelper mDatabaseHelper;
    // Release
    private _Release mRelease;
    // Icon view
    private ImageView icon;
    // Release date info alert
    private TextView mInfoReleaseDateTxt;

    /**
     * setDatabaseHelper, setRelease and setIcon must all be called first. The adapter receives the
     * helper, release and icon as they are at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get rootview for fragment
        View rootView = inflater.inflate(R.layout.fragment_edit_alarms, container, false);

        // Bind view
        this.mTypeOfAlarmsList = rootView.findViewById(R.id.alarms_list);
        // Bind view
        this.mInfoReleaseDateTxt = rootView.findViewById(R.id.info_release_date);

        // Get array of alarm types (alarms)
        String[] alarmsTypeArray = getResources().getStringArray(R.array.alarms);
        // Get instance of AlarmsTypeAdapter
        this.mAlarmsAdapter = new AlarmsTypeAdapter(getContext(), alarmsTypeArray, this.mDatabaseHelper, this.mRelease, this.icon);
        // Set adapter to list
        this.mTypeOfAlarmsList.setAdapter(this.mAlarmsAdapter);

        // If no release date
        if (this.mRelease.getHuman() == null) {
            // Without a human-readable date the info text stays hidden and only the alarm list
            // shows.
            return rootView;
        }

        // If release date is only a quarter or a year
        if (this.mRelease.getHuman().contains("Q") || this.mRelease.getHuman().toCharArray().length == 4) {

            // Any "Q" in the date, or a date of exactly four characters, counts as a quarter or a
            // bare year rather than a full release date, and shows this notice.
            this.mInfoReleaseDateTxt.setText(this.mRelease.getGame().getName() + " has no official release date\n" +
                    "It is set to release in " + this.mRelease.getHuman());
            this.mInfoReleaseDateTxt.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Needs the database helper already set. The stored release replaces the one passed in.
     */
    public void setRelease(Release release) {
        // Load the stored release from the database
        this.mRelease = this.mDatabaseHelper.readRelease(release.getId());
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }
}
