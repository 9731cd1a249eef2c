// Stand-in for a tutorial library's density helper (not served): turns dp into pixels.
package xyz.klinker.android.floating_tutorial.util;

import android.content.Context;

public final class DensityConverter {
    public static final DensityConverter INSTANCE = new DensityConverter();

    private DensityConverter() {
    }

    /** Returns dp times the display density, in pixels. */
    public float toDp(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
