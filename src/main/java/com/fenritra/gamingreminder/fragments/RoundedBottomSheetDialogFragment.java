package com.fenritra.gamingreminder.fragments;

import android.support.design.widget.BottomSheetDialogFragment;

import com.fenritra.gamingreminder.R;

/**
 * Base of the app's bottom sheets, drawn with rounded top corners.
 */
public class RoundedBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
