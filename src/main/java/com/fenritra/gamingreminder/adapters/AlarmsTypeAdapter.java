/*
 * Shows the alarm types for one release as checkable rows. Each row builds an Alarm from the
 * release and its type and starts checked if that alarm is already stored. Toggling the box stores
 * or deletes the alarm in the database and schedules or cancels it through the receiver. A running
 * count of the release's alarms decides whether the release's notification flag is 1 or 0 and
 * which icon the passed ImageView shows.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.db._Release;

public class AlarmsTypeAdapter extends ArrayAdapter<String> {

    public static final String TAG = "AlarmsTypeAdapter";

    private DatabaseHelper mDatabaseHelper;
    private AlarmReceiver mAlarmReceiver;
    private _Release mRelease;
    private ImageView icon;
    /**
     * Read once from the database in the constructor, then changed only after a successful add or
     * delete, so alarms changed elsewhere while this adapter lives are not counted.
     */
    private int numberOfAlarms;

    public AlarmsTypeAdapter(Context context, String[] types, DatabaseHelper databaseHelper, _Release release, ImageView icon) {
        super(context, R.layout.alarm_type_item, types);
        mDatabaseHelper = databaseHelper;
        mAlarmReceiver = new AlarmReceiver();
        mRelease = release;
        this.icon = icon;
        numberOfAlarms = mDatabaseHelper.getNumberOfAlarms(release);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final CheckBox checkBox;
        // A new row is inflated only when there is no recycled one. Everything below rebinds, so a
        // reused row shows this position's type and state.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.alarm_type_item, null);
        }

        TextView typeName = view.findViewById(R.id.alarm_name);
        checkBox = view.findViewById(R.id.alarm_checkbox);

        String type = getItem(position);
        typeName.setText(type);

        // A fresh Alarm is built on each bind and captured by the listener, so add and delete
        // always act on this row's type.
        final Alarm alarm = new Alarm();
        alarm.setType(type);
        alarm.setReleaseID(mRelease.getId());
        alarm.setDate(mRelease.getDate());
        alarm.setGameId(mRelease.getGame().getId());
        alarm.setGameName(mRelease.getGame().getName());
        // Replaces the release date set above with the time from getDate, which reads the type and
        // so needs setType to have run first.
        alarm.setDate(getDate(alarm.getType()));

        // The saved state, checked or not, is restored before this item's listener is attached and
        // with a reused row's old listener removed, so restoring it stores or deletes no alarm.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(mDatabaseHelper.alarmTypeExists(alarm));

        // Tapping anywhere on the row flips the box, which fires the checked-change listener below
        // just as tapping the box itself would.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A result of -1 is treated as a failed insert. Only on success is the alarm
                    // scheduled and counted, so a failed insert leaves no scheduled alarm.
                    if (mDatabaseHelper.addAlarm(alarm) != -1) {
                        mAlarmReceiver.setAlarm(getContext(), alarm);
                        numberOfAlarms++;
                    } else {
                        Toast.makeText(getContext(), "Problem has occurred on adding alarm",

                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The scheduled alarm is cancelled with its row, so a removed reminder does
                    // not fire.
                    if (mDatabaseHelper.deleteAlarm(alarm) != -1) {
                        mAlarmReceiver.cancelAlarm(getContext(), alarm);
                        numberOfAlarms--;
                    } else {
                        Toast.makeText(getContext(), "Problem has occurred on deleting alarm", Toast.LENGTH_SHORT).show();
                    }
                }

                // Redraws every row, and each row re-reads its checked state from the database.
                notifyDataSetChanged();

                // For example, deleting the last alarm takes the count from 1 to 0, which writes
                // flag 0 and shows the plain icon. Adding one to an empty release takes it from 0
                // to 1, which writes flag 1 and shows the blue icon.
                if (numberOfAlarms == 0) {
                    mRelease.setNotification(0);
                    mDatabaseHelper.updateReleaseNotification(mRelease);
                    icon.setImageResource(R.drawable.ic_notification);
                }

                if (numberOfAlarms > 0) {
                    mRelease.setNotification(1);
                    mDatabaseHelper.updateReleaseNotification(mRelease);
                    icon.setImageResource(R.drawable.ic_notification_blue);
                }
            }
        });
        return view;
    }

    /**
     * Returns milliseconds. An unknown type keeps the release date.
     */
    public long getDate(String type) {
        // The release date is passed as the base that the database helper adjusts for the given
        // type.
        return mDatabaseHelper.getAlarmDate(type, mRelease.getDate());
    }
}
