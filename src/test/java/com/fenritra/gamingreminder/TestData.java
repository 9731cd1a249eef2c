package com.fenritra.gamingreminder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenritra.gamingreminder.data.entity.ReleaseEntity;
import com.fenritra.gamingreminder.data.mapper.ReleasesMapper;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared by the tests: every stand-in and the favorites database start afresh, release documents
 * are dated relative to today, and the main looper runs what was posted to it.
 */
public final class TestData {

    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private TestData() {
    }

    /**
     * Robolectric keeps static state between tests, so the DatabaseHelper singleton, the signed-in
     * user and both databases are started afresh; the search hosts are cleared.
     */
    public static void reset() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("mDbInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
        }
        instance.set(null, null);
        FirebaseAuth.getInstance().signOut();
        System.clearProperty("algolia.hosts");
        firestore(new HashMap<String, Object>());
        database(new HashMap<String, Object>());
        idle();
    }

    /** Cloud Firestore starts with these contents: {collection: {document id: fields}}. */
    public static void firestore(Object contents) throws IOException {
        System.setProperty("firebase.firestore.data", file(contents));
    }

    /** The Realtime Database starts with this tree. */
    public static void database(Object contents) throws IOException {
        System.setProperty("firebase.database.data", file(contents));
    }

    private static String file(Object contents) throws IOException {
        File file = File.createTempFile("stand-in", ".json");
        file.deleteOnExit();
        JSON.writeValue(file, contents);
        return file.getPath();
    }

    /** Marks the app as launched before, so MainActivity does not open the sign-in screen. */
    public static void notFirstLaunch() {
        context().getSharedPreferences("launch", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A map from alternating keys and values. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A North America release document as the app's Firestore collections hold it, at noon of the
     * day that lies the given number of days from today (dates in seconds).
     */
    public static Map<String, Object> releaseDoc(long id, long gameId, String name, int daysFromToday, int... platforms) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, daysFromToday);
        date.set(Calendar.HOUR_OF_DAY, 12);
        int m = date.get(Calendar.MONTH) + 1;
        int y = date.get(Calendar.YEAR);
        List<Integer> platformList = new ArrayList<>();
        Map<String, Object> platformSet = new LinkedHashMap<>();
        for (int platform : platforms) {
            platformList.add(platform);
            platformSet.put(String.valueOf(platform), true);
        }
        return map("id", id, "date", date.getTimeInMillis() / 1000,
                "human", new SimpleDateFormat("MMM dd, yyyy").format(date.getTime()),
                "m", m, "y", y, "m_y", m + "_" + y, "platforms", platformList,
                "platforms_set", platformSet, "region", 2, "updated_at", 1700000000L,
                "game", map("id", gameId, "name", name, "cover", map("image_id", "co" + gameId)));
    }

    /** The Release the app makes of such a document. */
    public static Release release(Map<String, Object> releaseDoc) {
        return new ReleasesMapper().map(JSON.convertValue(releaseDoc, ReleaseEntity.class));
    }

    /** The favorite row the heart stores for such a document: auto-update on, its day of the month. */
    public static _Release favoriteRow(Map<String, Object> releaseDoc) {
        _Release row = new _Release(release(releaseDoc));
        row.setAutoUpdate(1);
        row.setDayOfMonth(AppUtil.getDayOfMonth(row.getDate()));
        return row;
    }

    /** A reminder of the given type for a release, firing at the given time. */
    public static Alarm alarm(Release release, String type, long date) {
        Alarm alarm = new Alarm();
        alarm.setReleaseID(release.getId());
        alarm.setGameId(release.getGame().getId());
        alarm.setGameName(release.getGame().getName());
        alarm.setType(type);
        alarm.setDate(date);
        return alarm;
    }
}
