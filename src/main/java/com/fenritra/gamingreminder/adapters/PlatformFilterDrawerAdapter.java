/*
 * Lists platform names with checkboxes that mirror a set of selected platform ids saved under
 * "my_platforms_new". Each row's id comes from the consolesIds resource at the same position, so
 * the filters array and that resource must line up. Toggling a box adds or removes the id and
 * writes the whole set back. The clear button unchecks every box created so far, which goes
 * through the same listener, and fades in or out as the selection becomes non-empty or empty.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PlatformFilterDrawerAdapter extends ArrayAdapter<String> {

    public static final String TAG = "PlatformFilterDrawerAdapter";

    private Button mButtonClear;
    /**
     * Field initializers run after the super constructor, so getContext is already set here. Each
     * entry is parsed as an integer id.
     */
    private String[] consolesIds = getContext().getResources()
            .getStringArray(R.array.consolesIds);
    private ArrayList<Integer> mSelectedPlatforms;
    /**
     * Gets one entry each time getView runs, so clearing reaches every box drawn so far.
     */
    private List<CheckBox> mCheckBoxes = new ArrayList<>();
    private Animation mFadeIn;
    private Animation mFadeOut;

    public PlatformFilterDrawerAdapter(Context context, String[] filters,
                                       Button clearBtn) {

        super(context, R.layout.platform_filter_item, filters);
        mButtonClear = clearBtn;


        mFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        mFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        mSelectedPlatforms = SharedPrefManager.read("my_platforms_new");

        mButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (CheckBox checkBox : mCheckBoxes) {
                    checkBox.setChecked(false);
                }
            }
        });

        toggleClearButton();
    }

    /**
     * Fade-in runs only when the button moves from invisible to visible. Fade-out runs every time
     * the selection is empty.
     */
    public void toggleClearButton() {
        if (!mSelectedPlatforms.isEmpty()) {
            if (mButtonClear.getVisibility() == View.INVISIBLE) {
                mButtonClear.startAnimation(mFadeIn);
                mButtonClear.setVisibility(View.VISIBLE);
            }
        } else {
            mButtonClear.startAnimation(mFadeOut);
            mButtonClear.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.platform_filter_item, parent, false);

        String platformName = getItem(position);

        TextView texPlatformName = view.findViewById(R.id.filter_text_view);
        texPlatformName.setText(platformName);

        final CheckBox checkBox = view.findViewById(R.id.checkbox_platform);
        mCheckBoxes.add(checkBox);

        // The checked state is restored while the box has no listener yet, so restoring it writes
        // nothing to preferences.
        if (mSelectedPlatforms.contains(Integer.parseInt(consolesIds[position]))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // Tapping the row flips the box, which fires the listener below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    mSelectedPlatforms.add(Integer.valueOf(consolesIds[position]));
                    // The full selection is saved as a set on every change.
                    SharedPrefManager.write("my_platforms_new", new HashSet<>(mSelectedPlatforms));
                } else {
                    mSelectedPlatforms.remove(Integer.valueOf(consolesIds[position]));
                    SharedPrefManager.write("my_platforms_new", new HashSet<>(mSelectedPlatforms));
                }
                toggleClearButton();
            }
        });
        return view;
    }


}
