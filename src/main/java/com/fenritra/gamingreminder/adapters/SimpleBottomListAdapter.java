/*
 * Shows a list of strings as rows, each with a radio button, and tracks one chosen value. getView
 * checks the row whose text equals mChosenFilter. Tapping a row stores that row's string and
 * redraws the list, so the check moves to the tapped row. Callers seed the choice with
 * setChosenFilter and read it back with getChosenFilter.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;

public class SimpleBottomListAdapter extends ArrayAdapter<String> {


    /**
     * The currently selected string. It is compared by equals, so when the array holds duplicates,
     * every matching row is checked.
     */
    String mChosenFilter;


    public SimpleBottomListAdapter(@NonNull Context context, @NonNull String[] platforms) {
        super(context, R.layout.simple_filter_item, platforms);
    }


    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View row = convertView;


        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.simple_filter_item, null);
        }

        TextView itemTitle = row.findViewById(R.id.region_name);
        RadioButton itemRadioButton = row.findViewById(R.id.region_radio);


        itemTitle.setText(getItem(position));


        // Calls equals on mChosenFilter, so setChosenFilter must be given a non-null value before
        // the first row is drawn.
        if (mChosenFilter.equals(getItem(position))) {
            itemRadioButton.setChecked(true);
        } else {
            itemRadioButton.setChecked(false);
        }


        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChosenFilter = getItem(position);
                // Redraws every visible row, so the previously checked row unchecks itself through
                // the branch above.
                notifyDataSetChanged();
            }
        });


        return row;
    }

    public void setChosenFilter(String filter){
        mChosenFilter = filter;
    }



    public String getChosenFilter(){
        return mChosenFilter;
    }

}
