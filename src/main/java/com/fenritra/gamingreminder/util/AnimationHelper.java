/*
 * Static helpers for view entrance animations. animateGroup staggers quickViewReveal across
 * several views, and slideUp runs a one-off upward slide.
 */
package com.fenritra.gamingreminder.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

import xyz.klinker.android.floating_tutorial.util.DensityConverter;

public class AnimationHelper {

    /**
     * Delays start at 300 ms and grow by 75 ms per view, so the third view starts at 450 ms.
     */
    public static void animateGroup(View... views) {
        int delay = 300;
        for (View v : views) {
            quickViewReveal(v, delay);
            delay += 75;
        }
    }

    public static void quickViewReveal(View view, long delay) {
        view.setTranslationX(DensityConverter.INSTANCE.toDp(view.getContext(), 16) * -1F);
        view.setAlpha(0F);
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(0F).alpha(1F).setStartDelay(delay).start();
    }

    public static void slideUp(View view){
        // Starts one view height below its place and slides back over 650 ms; setFillAfter keeps
        // the end state. A view not yet laid out has height 0 and doesn't move.
        TranslateAnimation slide = new TranslateAnimation(0, 0, view.getHeight(), 0);
        slide.setDuration(650);
        slide.setFillAfter(true);
        view.startAnimation(slide);
    }


}
