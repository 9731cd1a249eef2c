/*
 * Wraps one app-wide SharedPreferences file held in a static field, with overloaded read and write
 * methods for strings, booleans, ints and integer sets stored as string sets. init must run before
 * any static read or write, since each of them dereferences that field. Instances only carry a
 * Context for showing the changelog dialog. The class also maps region display names to filter
 * tokens and numeric region ids to display names.
 */
package com.fenritra.gamingreminder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.fenritra.gamingreminder.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedPrefManager {

    /**
     * These keys are used with the overloaded read/write methods. A key must be read with the same
     * type it was written with, because SharedPreferences getters throw ClassCastException when
     * the stored value has another type.
     */
    public static final String KEY_PREF_REGION = "region_new";
    public static final String KEY_PREF_STARTING_PAGE = "starting_page";
    public static final String KEY_PREF_FAVORITE_SORT = "favorite_sort_new";
    public static final String KEY_PREF_OK_UPDATE_TIP = "ok_update_tip";
    public static final String KEY_PREF_DATE_FORMAT = "date_format_new";
    public static final String PLATFORM_IDS = "my_platforms_new";
    public static final String KEY_PREF_HIDE_COVERS = "hide_covers";
    public static final String KEY_PREF_APP_THEME = "app_theme_new";

    /**
     * Because this field is static, every instance and every static call share the file opened by
     * the latest init call.
     */
    private static SharedPreferences mSharedPref;

    private Context mContext;

    /**
     * An instance only shows dialogs, such as the changelog, in this context; the preferences are
     * static.
     */
    public SharedPrefManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        // Uses the package name as the file name in private mode, so a repeated init opens the
        // same file again.
        mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getRegionToFilter(String myRegion) {
        // Unmatched names, including "Worldwide" from getRegionName, fall back to "north_america".
        // A null name throws NullPointerException from the string switch.
        String region = "north_america";
        switch(myRegion) {
            case "North America":
                region = "north_america";
                break;
            case "Europe":
                region = "europe";
                break;
            case "Australia":
                region = "australia";
                break;
            case "New Zealand":
                region = "new_zealand";
                break;
            case "Japan":
                region = "japan";
                break;
            case "China":
                region = "china";
                break;
            case "Asia":
                region = "asia";
                break;
        }
        return region;
    }

    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void write(String key, String value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following read sees the new value without waiting.
        editor.apply();
    }

    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void write(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns a boxed Integer, although getInt yields a primitive int.
     */
    public static Integer read(String key, int defValue) {
        return mSharedPref.getInt(key, defValue);
    }

    public static void write(String key, Integer value) {
        mSharedPref.edit().putInt(key, value).apply();
    }

    /**
     * Copies the stored set into a list in the set's unspecified iteration order. Every entry must
     * parse as an int, or Integer.parseInt throws NumberFormatException. A missing key gives an
     * empty list.
     */
    public static ArrayList<Integer> read(String key) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> idsInt = new ArrayList<>();
        ids.addAll(mSharedPref.getStringSet(key, new HashSet<String>()));
        for (String id: ids) {
            idsInt.add(Integer.parseInt(id));
        }
        return idsInt;
    }

    public static void write(String key, Set<Integer> value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        // Ints are stored as decimal strings because SharedPreferences holds string sets but not
        // integer sets; read(key) reverses the conversion.
        Set<String> ids = new HashSet<>(value.size());
        for (Integer id: value) {
            ids.add(id.toString());
        }
        editor.putStringSet(key, ids).apply();
    }

    public void showChangeLogDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_changelog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog.Builder alertDialogBuilder;

        // From API 21 the dialog uses the platform Material alert theme; older versions use the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(mContext);
        }

        // The inflated changelog layout forms the body. "Okay" cancels the dialog, and "Leave a
        // review" opens the app's store listing with an ACTION_VIEW intent started through
        // mContext.
        alertDialogBuilder.setView(view)
                .setTitle("Changelog")
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton("Leave a review", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fenritra.gamingreminder"));
                        mContext.startActivity(intent);
                    }
                }).show();
    }

    /**
     * Maps a numeric region id to its display name; unknown ids give an empty string. Except
     * "Worldwide", each name matches a case in getRegionToFilter.
     */
    public static String getRegionName(int id) {
        String region = "";
        switch(id) {
            case 1:
                region = "Europe";
                break;
            case 2:
                region = "North America";
                break;
            case 3:
                region = "Australia";
                break;
            case 4:
                region = "New Zealand";
                break;
            case 5:
                region = "Japan";
                break;
            case 6:
                region = "China";
                break;
            case 7:
                region = "Asia";
                break;
            case 8:
                region = "Worldwide";
                break;
        }
        return region;
    }

}
