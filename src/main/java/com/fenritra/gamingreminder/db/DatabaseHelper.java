/*
 * Stores the user's favorited game releases in SQLite, together with each release's notes,
 * reminder alarms and developer or publisher companies. Rows in all four tables are tied together
 * by the release id column. The add, read, update and delete methods map model objects to and from
 * rows through ContentValues and Cursors. When a release date changes, each stored alarm is
 * cancelled through AlarmReceiver, set again relative to the new date and written back before the
 * favorite row is updated. The getFavoritesBy methods return open cursors in a chosen order, and
 * the caller must close them.
 */
package com.fenritra.gamingreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.model.Alarm;
import com.fenritra.gamingreminder.model.Company;
import com.fenritra.gamingreminder.model.Cover;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.GameRelease;
import com.fenritra.gamingreminder.model.Note;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * As a SQLiteOpenHelper subclass, the framework calls onCreate the first time the file is opened
 * and calls onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper{

    private static final String TAG = "DatabaseHelper";

    public static final String DATABASE_NAME = "favorites.db";
    /**
     * Raising this number makes the next open run onUpgrade. That drops and recreates the
     * favorites, company, alarm and note tables, so every row in them is lost.
     */
    public static final int DATABASE_VERSION = 145;

    public static final String TABLE_FAVORITES = "tblFavorites";
    public static final String TABLE_COMPANY = "tblCompanies";
    public static final String TABLE_ALARM = "tblAlarms";
    public static final String TABLE_NOTE = "tblNotes";
    public static final String TABLE_GAMES = "tblGames";
    public static final String TABLE_RELEASE_DATES = "tblReleaseDates";
    public static final String TABLE_SCREENSHOTS = "tblScreenshots";
    public static final String TABLE_COVERS = "tblCovers";
    public static final String TABLE_VIDEOS = "tblVideos";
    public static final String TABLE_WEBSITES = "tblWebsites";

    public static final String COL_ID = "_id";
    public static final String COL_IMAGE_ID = "id_image";
    public static final String COL_HUMAN = "human";
    public static final String COL_PLATFORM = "platform";
    public static final String COL_DATE = "date";
    public static final String COL_REGION = "region";
    public static final String COL_CATEGORY = "category";
    public static final String COL_UPDATED_AT = "updated_at";
    /**
     * Each of the four tables created here uses this column to link its rows to a release. Every
     * lookup, update and delete in this class selects rows by it, alone or with a second column,
     * and never by _id.
     */
    public static final String COL_RELEASE_ID = "release_id";
    public static final String COL_GAME_ID = "game_id";
    public static final String COL_YEAR = "year";
    public static final String COL_MONTH = "month";
    public static final String COL_DAY_MONTH = "day_month";
    public static final String COL_GAME_NAME = "game_name";
    /**
     * Stored as 1 when the release has at least one alarm. The readers treat only the value 1 as
     * set.
     */
    public static final String COL_NOTIFICATION = "notification_enabled";
    public static final String COL_COMPANY_ID = "company";
    public static final String COL_COMPANY_NAME = "name";
    public static final String COL_COMPANY_TYPE = "type";
    /**
     * Shares the text "type" with COL_COMPANY_TYPE, just as COL_CATEGORY and COL_WEBSITE_CATEGORY
     * share "category". No table here uses both columns of such a pair, so the names do not
     * collide.
     */
    public static final String COL_ALARM_TYPE = "type";
    public static final String COL_NOTE = "note_text";
    public static final String COL_GENRES = "genres";
    public static final String COL_PLATFORMS = "platforms";
    public static final String COL_SUMMARY = "summary";
    /**
     * Stored as 1 when a note row exists for the release. getAllFavorites loads the note only when
     * it sees that value.
     */
    public static final String COL_NOTE_ADDED = "note_added";
    public static final String COL_SCREENSHOT_URL = "screenshot_url";
    public static final String COL_WEBSITE_CATEGORY = "category";
    public static final String COL_WEBSITE_URL = "url";
    public static final String COL_FIRST_RELEASE_DATE = "first_release_date";
    public static final String COL_VIDEO_ID = "video_id";
    public static final String COL_CLOUDINARY_ID = "cloudinary_id";
    public static final String COL_ADDED_ON = "added_on";
    public static final String COL_PRE_ORDERED = "pre_ordered";
    public static final String COL_AUTO_UPDATE = "auto_update_release";
    /**
     * Written only by updateReleaseDate. addFavorite and the two general update methods leave it
     * as it is.
     */
    public static final String COL_ORIGINAL_DATE = "original_date";


    /**
     * Projection for the cursor-returning queries. It names all eighteen columns that onCreate
     * defines for the favorites table, including "_id", the column name Android's CursorAdapter
     * requires.
     */
    private String[]tblFavoritesColumns = {
            COL_ID,
            COL_RELEASE_ID,
            COL_PLATFORMS,
            COL_DATE,
            COL_REGION,
            COL_HUMAN,
            COL_YEAR,
            COL_MONTH,
            COL_DAY_MONTH,
            COL_UPDATED_AT,
            COL_GAME_ID,
            COL_GAME_NAME,
            COL_IMAGE_ID,
            COL_NOTIFICATION,
            COL_NOTE_ADDED,
            COL_ADDED_ON,
            COL_AUTO_UPDATE,
            COL_ORIGINAL_DATE
    };

    /**
     * The shared instance that getDatabaseHelper hands out. It is created on the first call and
     * kept for the life of the process.
     */
    private static DatabaseHelper mDbInstance = null;

    /**
     * Public, so code may still build its own helper on the same database file beside the shared
     * one.
     */
    public DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Singleton accessor
    public  static synchronized DatabaseHelper getDatabaseHelper(Context context){
        if(mDbInstance == null){
            mDbInstance = new DatabaseHelper(context);
        }
        return mDbInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // An SQLException stops the sequence at the failing statement, so the CREATE statements
        // after it do not run. The exception is printed and not rethrown.
        try{
            // There is no unique constraint on release_id, so the table itself would accept two
            // favorite rows for one release.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_FAVORITES + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    COL_RELEASE_ID + " INTEGER, " +
                    COL_GAME_ID + " INTEGER, " +
                    COL_GAME_NAME + " INTEGER, " +
                    COL_IMAGE_ID + " TEXT, " +
                    COL_UPDATED_AT + " INTEGER, " +
                    COL_PLATFORMS + " TEXT, " +
                    COL_DATE + " INTEGER, " +
                    COL_REGION + " INTEGER, " +
                    COL_HUMAN + " TEXT, " +
                    COL_YEAR + " INTEGER, " +
                    COL_MONTH + " INTEGER, " +
                    COL_DAY_MONTH + " INTEGER, " +
                    COL_ADDED_ON + " INTEGER, " +
                    COL_NOTE_ADDED + " INTEGER, " +
                    COL_NOTIFICATION + " INTEGER, " +
                    COL_ORIGINAL_DATE + " INTEGER, " +
                    COL_AUTO_UPDATE + " INTEGER " + ")");
            // readNote returns only the first row it finds for a release, so one note per release
            // is the working rule.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NOTE + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    COL_RELEASE_ID + " INTEGER, " +
                    COL_NOTE + " TEXT, " +
                    COL_PRE_ORDERED + " INTEGER " +")");
            // The other methods treat a release id together with an alarm type as the identity of
            // an alarm. deleteAlarm, updateAlarm and alarmTypeExists all select by that pair.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_ALARM + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    COL_RELEASE_ID + " INTEGER, " +
                    COL_GAME_ID + " INTEGER, " +
                    COL_GAME_NAME + " TEXT, " +
                    COL_DATE + " INTEGER, " +
                    COL_ALARM_TYPE + " TEXT " + ")");
            // Each company row is stored once per release. The same company attached to two
            // releases takes two rows.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_COMPANY + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    COL_RELEASE_ID + " INTEGER, " +
                    COL_COMPANY_NAME + " TEXT, " +
                    COL_COMPANY_ID + " INTEGER, " +
                    COL_COMPANY_TYPE + " TEXT " +
                    ")");
        }catch (SQLException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Empties the four tables but keeps their definitions. In SQLite a DELETE does not reset
     * AUTOINCREMENT counters, so new _id values keep counting up from the old ones.
     */
    public void resetDatabase(){
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM " + TABLE_FAVORITES);
        database.execSQL("DELETE FROM " + TABLE_COMPANY);
        database.execSQL("DELETE FROM " + TABLE_ALARM);
        database.execSQL("DELETE FROM " + TABLE_NOTE);

    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails. No existence check is made
     * here, so calling it twice for one release stores two rows. favoriteExists is the check for
     * that. Original date is not written, so it stays NULL until updateReleaseDate sets it.
     */
    public long addFavorite(_Release release){

        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_RELEASE_ID, release.getId());
        contentValues.put(COL_UPDATED_AT, release.getUpdatedAt());
        contentValues.put(COL_DATE, release.getDate());
        contentValues.put(COL_PLATFORMS, release.getPlatformJsonArray());
        contentValues.put(COL_REGION, release.getRegion());
        contentValues.put(COL_HUMAN, release.getHuman());
        contentValues.put(COL_YEAR, release.getY());
        contentValues.put(COL_MONTH, release.getM());
        contentValues.put(COL_DAY_MONTH, release.getDayOfMonth());
        contentValues.put(COL_NOTIFICATION, release.getNotification());
        contentValues.put(COL_NOTE_ADDED, release.getNoteAdded());
        contentValues.put(COL_ADDED_ON, release.getAddedOn());
        contentValues.put(COL_AUTO_UPDATE, release.getAutoUpdate());
        // Without a game, the game id, name and image id columns stay NULL. readRelease and
        // getAllFavorites then build a GameRelease with an empty name and no cover.
        if(release.getGame() != null){
            contentValues.put(COL_GAME_ID, release.getGame().getId());
            contentValues.put(COL_GAME_NAME, release.getGame().getName());
            if(release.getGame().getCover() != null){
                contentValues.put(COL_IMAGE_ID, release.getGame().getCover().getImage_id());
            }
        }

        return db.insert(TABLE_FAVORITES, null, contentValues);
    }

    /**
     * Appends a row without checking for duplicates. deleteCompany later removes every row that
     * matches both the release id and the company id.
     */
    public long addCompany(Company company){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL_RELEASE_ID, company.getReleaseId());
        contentValues.put(COL_COMPANY_ID, company.getId());
        contentValues.put(COL_COMPANY_NAME, company.getName());
        contentValues.put(COL_COMPANY_TYPE, company.getType());

        return db.insert(TABLE_COMPANY, null, contentValues);
    }

    /**
     * Returns companies of every type for the release, or an empty list if there are none. The
     * release id is placed straight into the SQL text.
     */
    public ArrayList<Company> readCompanies(Release release){
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_COMPANY + " WHERE " + COL_RELEASE_ID + " = " + release.getId();

        Cursor cursor = database.rawQuery(query,null);
        ArrayList<Company> companies = new ArrayList<>();
        while(cursor.moveToNext()){
            Company company = new Company();
            company.setReleaseId(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
            company.setType(cursor.getString(cursor.getColumnIndex(COL_COMPANY_TYPE)));
            company.setId(cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID)));
            company.setName(cursor.getString(cursor.getColumnIndex(COL_COMPANY_NAME)));
            companies.add(company);
        }
        cursor.close();
        return companies;
    }

    /**
     * The type must match the stored text exactly. readRelease and getAllFavorites pass
     * "developer" and "publisher". Both values are bound as arguments, not concatenated into the
     * SQL.
     */
    public ArrayList<Company> readCompanies(Release release, String type){
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_COMPANY + " WHERE " + COL_RELEASE_ID + " = ? AND " + COL_COMPANY_TYPE+ " = ?";

        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(release.getId()), type});
        ArrayList<Company> companies = new ArrayList<>();
        while(cursor.moveToNext()){
            Company company = new Company();
            company.setReleaseId(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
            company.setType(cursor.getString(cursor.getColumnIndex(COL_COMPANY_TYPE)));
            company.setId(cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID)));
            company.setName(cursor.getString(cursor.getColumnIndex(COL_COMPANY_NAME)));
            companies.add(company);
        }
        cursor.close();
        return companies;
    }

    /**
     * Only records the alarm row. Scheduling it with the system is done separately through
     * AlarmReceiver.setAlarm, as addRestoredRelease and the date-update methods do just before
     * calling into this table.
     */
    public long addAlarm(Alarm alarm){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_RELEASE_ID, alarm.getReleaseID());
        contentValues.put(COL_DATE, alarm.getDate());
        contentValues.put(COL_GAME_NAME, alarm.getGameName());
        contentValues.put(COL_GAME_ID, alarm.getGameId());
        contentValues.put(COL_ALARM_TYPE, alarm.getType());
        return db.insert(TABLE_ALARM, null, contentValues);
    }

    /**
     * Returns the new row id. The favorite row's note_added flag is separate and must be set
     * through updateNoteRelease for getAllFavorites to load the note.
     */
    public long addNote(Note note){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_RELEASE_ID, note.getReleaseId());
        contentValues.put(COL_PRE_ORDERED, note.getPreordered());
        contentValues.put(COL_NOTE, note.getText());
        return db.insert(TABLE_NOTE, null, contentValues);
    }

    //Checks if release id exists in FAVORITES
    public boolean favoriteExists(Release release){
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_RELEASE_ID + " = " + release.getId();
        // Any number of matching rows gives true, and zero rows give false.
        Cursor cursor = db.rawQuery(query,null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }
    public boolean gameExists(Game game){
        SQLiteDatabase db = getWritableDatabase();
        // Games are stored only in their favorite rows, so a game exists while one of its
        // releases is a favorite.
        String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_GAME_ID + " = " + game.getId();
        Cursor cursor = db.rawQuery(query,null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }
    /**
     * Answers from the favorite row's note_added flag, not from the note table. If there is no
     * favorite row, or its flag is anything other than 1, the result is false.
     */
    public boolean noteExists(Release release){
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT " + COL_NOTE_ADDED + " FROM " + TABLE_FAVORITES + " WHERE " + COL_RELEASE_ID +" = " + release.getId();
        Cursor cursor = db.rawQuery(query,null);
        boolean hasNote = false;
        if(cursor.moveToFirst()){
            int noteAdded = cursor.getInt(cursor.getColumnIndex(COL_NOTE_ADDED));
            if(noteAdded == 1){
                //has a note
                hasNote = true;
            }
        }else{
            hasNote = false;
        }
        cursor.close();
        return hasNote;
    }
    /**
     * Reads the favorite row's notification flag, not the alarm table. So it can disagree with
     * getNumberOfAlarms if only one of the two was updated.
     */
    public boolean alarmExists(Release release){
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT " + COL_NOTIFICATION + " FROM " + TABLE_FAVORITES + " WHERE " + COL_RELEASE_ID +" = " + release.getId();
        Cursor cursor = db.rawQuery(query,null);
        boolean hasAlarm = false;
        if(cursor.moveToFirst()){
            int noteAdded = cursor.getInt(cursor.getColumnIndex(COL_NOTIFICATION));
            if(noteAdded == 1){
                //has an alarm
                hasAlarm = true;
            }
        }else{
            hasAlarm = false;
        }
        cursor.close();
        return hasAlarm;
    }

    /**
     * Builds the release from the first favorite row with this release id, or returns null if none
     * exists. The game's developers and publishers come from two more queries, but the note and
     * the alarm types are not loaded here.
     */
    public _Release readRelease(long id){
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_FAVORITES +
                " WHERE " + COL_RELEASE_ID + " = " +id;
        Cursor cursor = database.rawQuery(query, null);
        _Release release = null;
        if(cursor.moveToFirst()){
            release = new _Release();
            GameRelease game = new GameRelease();

            release.setId(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
            release.setM(cursor.getInt(cursor.getColumnIndex(COL_MONTH)));
            release.setY(cursor.getInt(cursor.getColumnIndex(COL_YEAR)));
            release.setDayOfMonth(cursor.getInt(cursor.getColumnIndex(COL_DAY_MONTH)));
            release.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
            release.setNotification(cursor.getInt(cursor.getColumnIndex(COL_NOTIFICATION)));
            release.setHuman(cursor.getString(cursor.getColumnIndex(COL_HUMAN)));
            release.setUpdatedAt(cursor.getLong(cursor.getColumnIndex(COL_UPDATED_AT)));
            release.setNoteAdded(cursor.getInt(cursor.getColumnIndex(COL_NOTE_ADDED)));
            release.setAddedOn(cursor.getLong(cursor.getColumnIndex(COL_ADDED_ON)));
            release.setAutoUpdate(cursor.getInt(cursor.getColumnIndex(COL_AUTO_UPDATE)));
            release.setOriginalDate(cursor.getLong(cursor.getColumnIndex(COL_ORIGINAL_DATE)));

            // A NULL column leaves the platform list empty but still set, never null.
            String platformJSONArray = cursor.getString(cursor.getColumnIndex(COL_PLATFORMS));

            ArrayList<Integer> platforms = new ArrayList<>();
            //has platforms. build it.
            if(platformJSONArray != null){
                try {
                    // The column holds the JSON array that getPlatformJsonArray wrote, so
                    // "[6,48]" gives [6, 48]. Text that does not parse as a JSON array is only
                    // logged, leaving the list empty.
                    JSONArray jsonArray = new JSONArray(platformJSONArray);

                    for(int i = 0; i < jsonArray.length(); i++){
                        // Each entry is read as text and then parsed. A non-numeric entry throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        String platformID = jsonArray.optString(i);
                        platforms.add(Integer.valueOf(platformID));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            release.setPlatforms(platforms);

            // The game id is read with getInt, while releases use getLong. Ids above
            // Integer.MAX_VALUE would not survive this read.
            game.setId(cursor.getInt(cursor.getColumnIndex(COL_GAME_ID)));
            game.setName(cursor.getString(cursor.getColumnIndex(COL_GAME_NAME)));
            String imageID = cursor.getString(cursor.getColumnIndex(COL_IMAGE_ID));
            if(imageID != null){
                Cover cover = new Cover();
                cover.setImage_id(imageID);
                game.setCover(cover);
            }

            // The game is attached before its company lists are filled. The lists are set on the
            // same object afterwards, so the release sees them.
            release.setGame(game);

            // Passes the release built from this row, so readCompanies uses the same release id
            // the query matched.
            ArrayList<Company> developers = readCompanies(release, "developer");
            ArrayList<Company> publishers = readCompanies(release, "publisher");
            game.setDevelopers(developers);
            game.setPublishers(publishers);
        }
        cursor.close();
        return release;
    }

    public long deleteRelease(Release release){
        SQLiteDatabase database = getWritableDatabase();
        // Removes only the favorite row. Notes, alarms and companies stored under the same release
        // id are not touched here.
        return database.delete(TABLE_FAVORITES, COL_RELEASE_ID + " = " + release.getId(), null);
    }

    /**
     * Rewrites only the columns listed, and the day of month from the new date. Notification, note
     * flag, added-on, auto-update and original date keep their stored values. Every stored alarm
     * of the release is cancelled and set again at its type's offset from the new release date,
     * and its row gets that date, before the favorite row itself is updated.
     */
    public long updateRelease(Context context, Release release){
        // A fresh receiver is created for each call. Cancelling and setting go through its
        // methods, given the caller's context.
        AlarmReceiver receiver = new AlarmReceiver();
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_RELEASE_ID, release.getId());
        contentValues.put(COL_UPDATED_AT, release.getUpdatedAt());
        contentValues.put(COL_DATE, release.getDate());
        contentValues.put(COL_PLATFORMS, release.getPlatformJsonArray());
        contentValues.put(COL_REGION, release.getRegion());
        contentValues.put(COL_HUMAN, release.getHuman());
        contentValues.put(COL_YEAR, release.getY());
        contentValues.put(COL_MONTH, release.getM());
        // Day of month is computed from the new date here, while updateReleaseDate takes it from
        // the release object. Month and year still come from the release's own fields.
        contentValues.put(COL_DAY_MONTH, AppUtil.getDayOfMonth(release.getDate()));

        if(release.getGame() != null){
            contentValues.put(COL_GAME_ID, release.getGame().getId());
            contentValues.put(COL_GAME_NAME, release.getGame().getName());
            if(release.getGame().getCover() != null){
                contentValues.put(COL_IMAGE_ID, release.getGame().getCover().getImage_id());
            }
        }
        //When updating a release, need to now update it's alarms if there are any.
        ArrayList<Alarm> alarms = getAllAlarms(release);
        if(!alarms.isEmpty()){
            for(Alarm a : alarms){
                //Cancel alarm by type
                receiver.cancelAlarm(context, a);
                //Re-create alarm at the new date, keeping its type's offset
                a.setDate(getAlarmDate(a.getType(), release.getDate()));
                receiver.setAlarm(context, a);
                //Update db
                updateAlarm(a);
            }
        }
        // Returns the number of favorite rows changed. The alarms above have already been moved
        // even if this matches no row.
        return database.update(TABLE_FAVORITES, contentValues, COL_RELEASE_ID + " = " + release.getId(), null);
    }

    /**
     * When an alarm of this type fires for a release on the given date: a day or a week before
     * it, otherwise on the date itself.
     */
    public long getAlarmDate(String type, long releaseDate){
        // Switching on a null type throws NullPointerException. With a release date of
        // 1,000,000,000 ms, "A day before release" gives 1,000,000,000 − 86,400,000 = 913,600,000
        // ms. Any other string returns the release date unchanged.
        switch (type){
            case "A day before release":
                return releaseDate - DateUtils.DAY_IN_MILLIS;
            case "A week before release":
                return releaseDate - DateUtils.WEEK_IN_MILLIS;
            default:
                return releaseDate;
        }
    }

    /**
     * Rewrites the same identity, platform, region, label, year, month and game columns as
     * updateRelease. It leaves date, day of month and every flag column as stored, and it does not
     * touch alarms.
     */
    public long updateReleaseExceptDate(Release release){

        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_RELEASE_ID, release.getId());
        contentValues.put(COL_UPDATED_AT, release.getUpdatedAt());
        contentValues.put(COL_PLATFORMS, release.getPlatformJsonArray());
        contentValues.put(COL_REGION, release.getRegion());
        contentValues.put(COL_HUMAN, release.getHuman());
        contentValues.put(COL_YEAR, release.getY());
        contentValues.put(COL_MONTH, release.getM());

        if(release.getGame() != null){
            contentValues.put(COL_GAME_ID, release.getGame().getId());
            contentValues.put(COL_GAME_NAME, release.getGame().getName());
            if(release.getGame().getCover() != null){
                contentValues.put(COL_IMAGE_ID, release.getGame().getCover().getImage_id());
            }
        }

        return database.update(TABLE_FAVORITES, contentValues, COL_RELEASE_ID + " = " + release.getId(), null);
    }

    /**
     * Writes only the notification flag. Alarm rows must be added or removed separately for the
     * flag to match them.
     */
    public long updateReleaseNotification(_Release release){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_NOTIFICATION, release.getNotification());

        return db.update(TABLE_FAVORITES, contentValues, COL_RELEASE_ID + " = "  + release.getId(),null);
    }

    /**
     * Writes only the note_added flag, the value getAllFavorites and noteExists read.
     */
    public long updateNoteRelease(_Release release){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_NOTE_ADDED, release.getNoteAdded());

        return db.update(TABLE_FAVORITES, contentValues, COL_RELEASE_ID + " = " + release.getId(), null);
    }

    /**
     * Besides the date, this also stores the auto-update flag, original date, label, year, month
     * and day of month exactly as the release object holds them. The caller must have filled them
     * in consistently. Alarms are moved with the receiver the caller passes.
     */
    public long updateReleaseDate(_Release release, Context context, AlarmReceiver alarmReceiver){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_DATE, release.getDate());
        contentValues.put(COL_AUTO_UPDATE, release.getAutoUpdate());
        contentValues.put(COL_ORIGINAL_DATE, release.getOriginalDate());
        contentValues.put(COL_HUMAN, release.getHuman());
        contentValues.put(COL_YEAR, release.getY());
        contentValues.put(COL_MONTH, release.getM());
        contentValues.put(COL_DAY_MONTH, release.getDayOfMonth());

        //Need to change the corresponding alarms and their alarm manager alarms as well to match
        ArrayList<Alarm> alarms = getAllAlarms(release);
        if(!alarms.isEmpty()){
            for(Alarm a : alarms){
                //Cancel alarm by type
                alarmReceiver.cancelAlarm(context, a);
                //Re-create alarm at the new date, keeping its type's offset
                a.setDate(getAlarmDate(a.getType(), release.getDate()));
                alarmReceiver.setAlarm(context, a);
                //Update db
                updateAlarm(a);
            }
        }
        // The WHERE clause uses the literal column name, which matches COL_RELEASE_ID.
        return db.update(TABLE_FAVORITES, contentValues, "release_id = " + release.getId(), null);
    }

    /**
     * Returns the first note row for the release, or null if none exists.
     */
    public Note readNote(Release release){
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NOTE + " WHERE " + COL_RELEASE_ID
                + " = " + release.getId();

        Cursor cursor = database.rawQuery(query, null);
        Note note = null;
        if(cursor.moveToFirst()){
            note = new Note();
            note.setReleaseId(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
            note.setText(cursor.getString(cursor.getColumnIndex(COL_NOTE)));
            note.setPreordered(cursor.getInt(cursor.getColumnIndex(COL_PRE_ORDERED)));
        }
        cursor.close();
        return note;
    }

    public long deleteNote(Note note){
        SQLiteDatabase database = getWritableDatabase();
        // Deletes every note row stored under the release id, not just the one readNote would
        // return.
        return database.delete(TABLE_NOTE, COL_RELEASE_ID + " = " + note.getReleaseId(), null);
    }

    /**
     * Matches rows by release id, so a release with no note row changes nothing and returns 0. It
     * does not insert a row.
     */
    public long updateNote(Note note){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_RELEASE_ID, note.getReleaseId());
        contentValues.put(COL_PRE_ORDERED, note.getPreordered());
        contentValues.put(COL_NOTE, note.getText());
        return database.update(TABLE_NOTE,contentValues, COL_RELEASE_ID + " = " + note.getReleaseId(), null);
    }

    /**
     * The alarms of one release in table order, or an empty list. updateRelease and
     * updateReleaseDate rely on this to find the alarms to reschedule.
     */
    public ArrayList<Alarm> getAllAlarms(Release release){
        SQLiteDatabase database = getWritableDatabase();
        ArrayList<Alarm> alarms = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_ALARM + " WHERE " + COL_RELEASE_ID + " = " + release.getId();
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()){
            Alarm alarm = new Alarm();
            alarm.setReleaseID(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
            alarm.setType(cursor.getString(cursor.getColumnIndex(COL_ALARM_TYPE)));
            alarm.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
            alarm.setGameId(cursor.getInt(cursor.getColumnIndex(COL_GAME_ID)));
            alarm.setGameName(cursor.getString(cursor.getColumnIndex(COL_GAME_NAME)));
            alarms.add(alarm);
        }
        cursor.close();
        return alarms;
    }

    public long deleteAlarm(Alarm alarm){
        SQLiteDatabase database = getWritableDatabase();
        // Removes the stored row for this release and type. Any alarm scheduled with the system
        // must be cancelled separately.
        return database.delete(TABLE_ALARM, COL_RELEASE_ID + "=? AND " + COL_ALARM_TYPE + "=? ",
                new String[]{String.valueOf(alarm.getReleaseID()), alarm.getType()});
    }

    public long deleteCompany(Company company){
        SQLiteDatabase database = getWritableDatabase();
        return database.delete(TABLE_COMPANY, COL_RELEASE_ID + "=? AND " +
                COL_COMPANY_ID + "=? ",
                new String[]{String.valueOf(company.getReleaseId()), String.valueOf(company.getId())});
    }

    /**
     * Selects by release id and the alarm's current type, so the type acts as the key and is only
     * rewritten with itself. The game id is not in the values, so the stored one is kept.
     */
    public long updateAlarm(Alarm alarm){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_RELEASE_ID, alarm.getReleaseID());
        contentValues.put(COL_DATE, alarm.getDate());
        contentValues.put(COL_GAME_NAME, alarm.getGameName());
        contentValues.put(COL_ALARM_TYPE, alarm.getType());

        return database.update(TABLE_ALARM, contentValues, COL_RELEASE_ID + " = ? AND " + COL_ALARM_TYPE + " = ?" ,
                new String[]{String.valueOf(alarm.getReleaseID()), alarm.getType()});
    }

    /**
     * True when at least one row exists for this release and type. That pair is what the update
     * and delete methods select by.
     */
    public  boolean alarmTypeExists(Alarm alarm){
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_ALARM + " WHERE " + COL_RELEASE_ID + " = ? AND " + COL_ALARM_TYPE + " = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(alarm.getReleaseID()), alarm.getType()});
        boolean result = false;
        if(cursor.moveToFirst()){
           result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Every stored alarm across all releases, in table order, or an empty list.
     */
    public ArrayList<Alarm> getAllAlarms(){
        SQLiteDatabase database = getWritableDatabase();
        ArrayList<Alarm> alarms = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_ALARM;
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()){
            Alarm alarm = new Alarm();
            alarm.setReleaseID(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
            alarm.setType(cursor.getString(cursor.getColumnIndex(COL_ALARM_TYPE)));
            alarm.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
            alarm.setGameId(cursor.getInt(cursor.getColumnIndex(COL_GAME_ID)));
            alarm.setGameName(cursor.getString(cursor.getColumnIndex(COL_GAME_NAME)));
            alarms.add(alarm);
        }
        cursor.close();
        return alarms;
    }

    public int getNumberOfAlarms(Release release){
        SQLiteDatabase database = getWritableDatabase();
        // COUNT(*) always yields exactly one row, so the result is 0 when no alarms exist.
        String query = "SELECT COUNT(*) FROM " + TABLE_ALARM + " WHERE " + COL_RELEASE_ID + " = ?";

        int numberOfAlarms = 0;

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(release.getId())});
        if(cursor.moveToFirst()){
            numberOfAlarms = cursor.getInt(0);
        }
        cursor.close();

        return numberOfAlarms;
    }

    /**
     * A lighter read of every favorite. Only release id, region and auto-update flag are filled
     * in, and every other field keeps its default.
     */
    public List<_Release> getAllFavoriteReleasesIdsRegion(){
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FAVORITES, null);
        List<_Release> releases = new ArrayList<>();
        try{
            while(cursor.moveToNext()){
                _Release release = new _Release();

                release.setId(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
                release.setRegion(cursor.getInt(cursor.getColumnIndex(COL_REGION)));
                release.setAutoUpdate(cursor.getInt(cursor.getColumnIndex(COL_AUTO_UPDATE)));

                releases.add(release);
            }
        }finally {
            cursor.close();
        }
        cursor.close();
        return releases;
    }

    /**
     * Rebuilds every favorite in full. For each row it runs two company queries, plus a note query
     * when note_added is 1 and an alarm query when notification is 1. The query count therefore
     * grows with the number of favorites.
     */
    public List<_Release> getAllFavorites(){
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FAVORITES,null);
        List<_Release> releases = new ArrayList<>();
        try{
            while(cursor.moveToNext()){
                _Release release = new _Release();
                GameRelease game = new GameRelease();

                release.setId(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
                release.setUpdatedAt(cursor.getLong(cursor.getColumnIndex(COL_UPDATED_AT)));
                release.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
                release.setM(cursor.getInt(cursor.getColumnIndex(COL_MONTH)));
                release.setY(cursor.getInt(cursor.getColumnIndex(COL_YEAR)));
                release.setDayOfMonth(cursor.getInt(cursor.getColumnIndex(COL_DAY_MONTH)));
                release.setRegion(cursor.getInt(cursor.getColumnIndex(COL_REGION)));
                release.setHuman(cursor.getString(cursor.getColumnIndex(COL_HUMAN)));
                release.setNotification(cursor.getInt(cursor.getColumnIndex(COL_NOTIFICATION)));
                release.setNoteAdded(cursor.getInt(cursor.getColumnIndex(COL_NOTE_ADDED)));
                release.setAddedOn(cursor.getLong(cursor.getColumnIndex(COL_ADDED_ON)));
                release.setAutoUpdate(cursor.getInt(cursor.getColumnIndex(COL_AUTO_UPDATE)));
                release.setOriginalDate(cursor.getLong(cursor.getColumnIndex(COL_ORIGINAL_DATE)));
                String platforms = cursor.getString(cursor.getColumnIndex(COL_PLATFORMS));

                ArrayList<Integer> platformArrayList = new ArrayList<>();

                // Parses the stored text by hand instead of with JSONArray. "[6,48]" loses its
                // brackets to give "6,48", then splits into 6 and 48. Entries must be bare
                // integers. A space or quote makes Integer.valueOf throw NumberFormatException,
                // which nothing here catches.
                if(platforms != null && !platforms.equals("[]")){
                    String cleanQuotes = platforms.substring(1,platforms.length()-1);

                    String[] pArray = cleanQuotes.split(",");
                    for(int i = 0; i < pArray.length; i++){
                        platformArrayList.add(Integer.valueOf(pArray[i]));
                    }
                }

                release.setPlatforms(platformArrayList);

                game.setId(cursor.getInt(cursor.getColumnIndex(COL_GAME_ID)));
                game.setName(cursor.getString(cursor.getColumnIndex(COL_GAME_NAME)));
                String imageId = cursor.getString(cursor.getColumnIndex(COL_IMAGE_ID));
                if(imageId != null){
                    Cover cover = new Cover();
                    cover.setImage_id(imageId);
                    game.setCover(cover);
                }

                // The release already has its id set, which is all readCompanies uses from it.
                ArrayList<Company> developers = readCompanies(release, "developer");
                ArrayList<Company> publishers = readCompanies(release, "publisher");
                game.setDevelopers(developers);
                game.setPublishers(publishers);

                // A flag of 1 with no note row still calls setNote, with null.
                if(release.getNoteAdded() == 1){
                    Note note = readNote(release);
                    release.setNote(note);
                }

                // The map records only which alarm types exist, each mapped to 1.
                // addRestoredRelease recreates alarms from these keys, not from the stored dates.
                if(release.getNotification() == 1){
                    ArrayList<Alarm> alarms = getAllAlarms(release);
                    for(int i = 0; i < alarms.size(); i++){
                        Alarm a = alarms.get(i);
                        release.getAlarms().put(a.getType(), 1);
                    }
                }

                release.setGame(game);
                releases.add(release);
            }
        }finally {
            cursor.close();
        }
        cursor.close();
        return releases;
    }

    /**
     * Returns every favorite ordered by game name. The caller owns the cursor and must close it.
     */
    public Cursor getFavoritesByName(){
        SQLiteDatabase database = getWritableDatabase();
        Cursor returnCursor;
        returnCursor = database.query(TABLE_FAVORITES, tblFavoritesColumns, null, null, null, null, COL_GAME_NAME);
        return returnCursor;
    }
    /**
     * Ordered by added_on with the newest first. The caller closes the cursor.
     */
    public Cursor getFavoritesByAddedNewest(){
        SQLiteDatabase database = getWritableDatabase();
        Cursor returnCursor;
        returnCursor = database.query(TABLE_FAVORITES, tblFavoritesColumns, null, null, null, null, COL_ADDED_ON + " DESC");
        return returnCursor;
    }
    /**
     * Ordered by added_on with the oldest first. The caller closes the cursor.
     */
    public Cursor getFavoritesByAddedOldest(){
        SQLiteDatabase database = getWritableDatabase();
        Cursor returnCursor;
        returnCursor = database.query(TABLE_FAVORITES, tblFavoritesColumns, null, null, null, null, COL_ADDED_ON + " ASC");
        return returnCursor;
    }
    /**
     * Ordered by release date with the earliest first. The caller closes the cursor.
     */
    public Cursor getFavoritesByReleasingFirst(){
        SQLiteDatabase database = getWritableDatabase();
        Cursor returnCursor;
        returnCursor = database.query(TABLE_FAVORITES, tblFavoritesColumns, null, null, null, null, COL_DATE + " ASC");
        return returnCursor;
    }
    /**
     * Ordered by release date with the latest first. The caller closes the cursor.
     */
    public Cursor getFavoritesByReleasingLast(){
        SQLiteDatabase database = getWritableDatabase();
        Cursor returnCursor;
        returnCursor = database.query(TABLE_FAVORITES, tblFavoritesColumns, null, null, null, null, COL_DATE + " DESC");
        return returnCursor;
    }

    /**
     * Recreates one backed-up favorite in this order: the favorite row, the note when its flag is
     * 1, then scheduled and stored alarms, then companies. The release's game must be non-null,
     * because its name, id and company lists are read without checks. Both company lists must be
     * non-null too.
     */
    public void addRestoredRelease(Context context, _Release release, AlarmReceiver alarmReceiver){
        //First add the favorite into db
        GameRelease game = release.getGame();
        addFavorite(release);

        // The note is added only when the flag and the object agree. A flag of 1 with no note
        // leaves note_added at 1 but stores no note row.
        if(release.getNoteAdded() == 1 && release.getNote() != null){
            addNote(release.getNote());
        }

        // Each entry whose value is 1 becomes an alarm. Its date is recomputed from the release
        // date, not taken from a backup. Example: a release date of 1,000,000,000 ms with "A day
        // before release" gives 913,600,000 ms.
        Map<String, Integer> alarms = release.getAlarms();

        if(alarms != null){
            for(Map.Entry<String,Integer> entry : alarms.entrySet()){
                String type = entry.getKey();
                int hasAlarm = entry.getValue();
                if(hasAlarm == 1){
                    Alarm alarm = new Alarm();
                    alarm.setType(type);
                    alarm.setReleaseID(release.getId());
                    alarm.setGameName(game.getName());
                    alarm.setGameId(game.getId());
                    // Alarm types are matched by their exact display text.
                    alarm.setDate(getAlarmDate(type, release.getDate()));
                    // The alarm is scheduled before its row is inserted. If the insert fails, the
                    // scheduled alarm remains with no row.
                    alarmReceiver.setAlarm(context, alarm);
                    addAlarm(alarm);
                }
            }
        }

        // The companies come from the backed-up game, as getAllFavorites filled it.
        ArrayList<Company> developers = game.getDevelopers();
        ArrayList<Company> publishers = game.getPublishers();

        // Companies are inserted as they come, so restoring the same release twice stores them
        // twice.
        for(Company company : developers){
            addCompany(company);
        }

        for(Company company : publishers){
            addCompany(company);
        }

    }

    /**
     * Matches the stored month in any year. Only release id, updated-at and date are filled in for
     * each release.
     */
    public List<Release> getFavoritesByMonth(int month){
        String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " +
                COL_MONTH + " = ?";
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(query,
                new String[]{String.valueOf(month)});
        List<Release> releases = new ArrayList<Release>();
        try{
            while(cursor.moveToNext()){
                Release release = new Release();
                release.setId(cursor.getLong(cursor.getColumnIndex(COL_RELEASE_ID)));
                release.setUpdatedAt(cursor.getLong(cursor.getColumnIndex(COL_UPDATED_AT)));
                release.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
                releases.add(release);
            }
        }finally {
            cursor.close();
        }
        cursor.close();
        return releases;
    }

    /**
     * Selects favorites whose stored month and day of month match in any year, earliest date
     * first. The values must use the same numbering as the stored month and day_month columns. The
     * caller owns and closes the returned cursor.
     */
    public Cursor getReleasesByDayCursor(int month, int day){
        SQLiteDatabase database = getWritableDatabase();

        String[] selectionArgs = {String.valueOf(month), String.valueOf(day)};

        String selection = COL_MONTH + " = ? AND " + COL_DAY_MONTH + " = ?";

       return database.query(TABLE_FAVORITES, tblFavoritesColumns, selection,
                selectionArgs, null, null, COL_DATE + " ASC");
    }
}
