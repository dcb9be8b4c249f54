/*
 * Stores string settings as key/value rows in one SQLite table, created by a private
 * SQLiteOpenHelper with a unique setting column. Callers must call open() before getSetting or
 * insertOrUpdateSetting, because both use the db handle that open() assigns. close() releases that
 * handle and the helper. Writes first try an insert that is ignored on a duplicate key, then fall
 * back to an update.
 */
package com.welrilia.cimee.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SettingsDatabase {

    // KEYS FOR SETTINGS
    public static final String KEY_PREFER_EXTENSION_DECODER = "KEY_PREFER_EXTENSION_DECODER";
    public static final String KEY_ABR_ALGORITHM = "KEY_ABR_ALGORITHM";
    /**
     * Held as the string "false" because every stored value is a string.
     */
    public static final String KEY_PREFER_EXTENSION_DECODER_DEFAULT = String.valueOf(false);

    //success and fail codes
    public static final int FAILED = 1;
    public static final int DB_OPEN_SUCCESSFUL = 0;
    private final String KEY_ROW_ID = "_id";
    private final String KEY_SETTING_KEY = "setting";
    private final String KEY_SETTING_VALUE = "value";
    private final String DATABASE_NAME = "settings_database";
    private final String DATABASE_TABLE = "settings_table";
    private final int DATABASE_VERSION = 1;
    private final String TAG = "..." + SettingsDatabase.class.getSimpleName();
    private final DatabaseHelper DBHelper;
    /**
     * Stays null until open() succeeds, so a query or write before then throws
     * NullPointerException.
     */
    private SQLiteDatabase db;


    public SettingsDatabase(Context context) {
        DBHelper = new DatabaseHelper(context);
    }

    public String getSetting(String key) throws SQLException {
        Cursor result = db.query(true, DATABASE_TABLE, new String[]{KEY_ROW_ID, KEY_SETTING_KEY,
                        KEY_SETTING_VALUE}, KEY_SETTING_KEY + "=?", new String[]{key},
                null, null, null, null);

        String settingsValue = null;
        if (result != null) {
            result.moveToFirst();
            // The unique setting column allows at most one match, so the loop body runs once and
            // no match returns null.
            if (result.getCount() == 1) {
                do {
                    // Index 2 is the value column, by the order of the projection above.
                    settingsValue = result.getString(2);
                } while (result.moveToNext());
            }

            result.close();
        }
        return settingsValue;
    }

    /**
     * Open settings database
     *
     * @return DB_OPEN_SUCCESSFUL if successful, FAILED code if not
     */
    public int open() throws SQLException {
        // Failures are logged and reported as FAILED instead of being thrown, so callers must
        // check the returned code.
        try {
            db = DBHelper.getWritableDatabase();
            return DB_OPEN_SUCCESSFUL;
        } catch (NullPointerException | SQLException expException) {
            expException.printStackTrace();
            return FAILED;
        }
    }

    public void close() {
        try {
            db.close();
            DBHelper.close();
        } catch (Exception expException) {
            Log.e(TAG, "Error in closing database: " + expException.toString());
            expException.printStackTrace();
        }
    }


    public int insertOrUpdateSetting(String key, String value) {
        int rowID;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SETTING_KEY, key);
        contentValues.put(KEY_SETTING_VALUE, value);

        // On an existing key, CONFLICT_IGNORE skips the insert and returns -1, which triggers the
        // update below.
        rowID = (int) db.insertWithOnConflict(DATABASE_TABLE, null, contentValues,
                SQLiteDatabase.CONFLICT_IGNORE);

        if (rowID == -1) {
            rowID = db.update(DATABASE_TABLE, contentValues, KEY_SETTING_KEY + "=?",
                    new String[]{key});
        }


        // Holds the new row ID after an insert, or the count of updated rows after the fallback (1
        // for an existing key), so it is not always a row ID.
        return rowID;
    }


    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                //autoincrement not really needed as it automatically assigns
                db.execSQL("create table " + DATABASE_TABLE + " (" + KEY_ROW_ID + " INTEGER PRIMARY " +
                        "" + "KEY AUTOINCREMENT, " + KEY_SETTING_KEY + " VARCHAR UNIQUE," +
                        KEY_SETTING_VALUE + " VARCHAR DEFAULT '' " + ");");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("..." + SettingsDatabase.class.getSimpleName(), "Upgrading database from version " + oldVersion + " to " + newVersion + "," + " which will destroy all old data");
            // Every stored setting is lost on any version change, because the table is dropped
            // before it is recreated.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
