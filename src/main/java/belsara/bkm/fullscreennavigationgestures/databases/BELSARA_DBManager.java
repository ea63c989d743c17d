/*
 * Keeps a table of gesture actions in a SQLite file, one row per numbered slot holding an action
 * name and optional data. The enum's single instance shares one static DatabaseHelper, which
 * init() creates and which every instance method uses for its database handles. init() must run
 * before any other call, or the helper is still null and each method fails on its first line.
 * createNoneDatabase() seeds the slots, updateAction() and clearDataAtPosition() rewrite one slot,
 * removeDeviceAdmin() clears matching slots, and getActionObject() reads one slot back.
 */
package belsara.bkm.fullscreennavigationgestures.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;

import java.io.File;
import java.io.IOException;

public enum BELSARA_DBManager {
    INSTANCE;

    public static String DB_PATH = "";
    public static String DB_NAME = "Action.db";
    public static final int DB_VERSION = 1;
    private static DatabaseHelper databaseHelper;
    private static final String TABLE_ACTIONS = "TABLE_ACTIONS";
    private static final String ACTION_POSITION = "ACTION_POSITION";
    private static final String ACTION_NAME = "ACTION_NAME";
    private static final String ACTION_DATA = "ACTION_DATA";

    /**
     * Only the first call does work, since later calls find the helper already set. It ensures the
     * databases directory exists before the helper opens a file there. The getReadableDatabase()
     * call inside createDataBase() makes the file, and onCreate builds the table when the file is
     * new.
     */
    public static void init(Context context){
        if (databaseHelper == null) {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            File file = new File(DB_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            databaseHelper = new DatabaseHelper(context);
            try {
                databaseHelper.createDataBase();
                databaseHelper.openDataBase();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
        }
    }

    /**
     * The name passed to the superclass is the full path, so the file lands in DB_PATH rather than
     * being named alone.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper{
        private SQLiteDatabase sqLiteDatabase;

        public DatabaseHelper(Context context) {
            super(context, DB_PATH + DB_NAME, null, DB_VERSION);
        }

        public void createDataBase() throws IOException {
            this.getReadableDatabase();
        }

        /**
         * Closes the helper's own connection, then opens a separate read-write handle kept in
         * sqLiteDatabase.
         */
        public void openDataBase() throws SQLException {
            this.close();
            sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACTIONS + "(" +
                        ACTION_POSITION + " TEXT PRIMARY KEY, " +
                        ACTION_NAME + " TEXT, " +
                        ACTION_DATA + " TEXT)");
            } catch (SQLException e){
                e.printStackTrace();
            }
        }

        /**
         * Any rise in DB_VERSION drops the table with all saved actions and recreates it empty,
         * leaving createNoneDatabase() to seed it again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIONS);
            this.onCreate(db);
        }

        @Override
        public synchronized void close() {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            super.close();
        }
    }

    // Fills the table with nine "no action" slots when it is empty
    public void createNoneDatabase(){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ACTIONS, null);
        db.beginTransaction();
        Log.d("abcde", "Cursor count: " + cursor.getCount());
        // A table with any rows is left untouched, so repeat calls never add duplicate slots. The
        // nine inserts share one transaction.
        if(cursor.getCount() == 0){
            for(int i  = 0; i < 9; i++) {
                ContentValues cv = new ContentValues();
                // Positions are stored as text, so slot 3 is the string "3".
                cv.put(ACTION_POSITION, "" + i);
                cv.put(ACTION_NAME, "com.action.ACTION_NO_ACTION");
                cv.put(ACTION_DATA, "");
                db.insert(TABLE_ACTIONS, null, cv);
            }
            Log.d("abcde", "Create DB done");
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        cursor.close();
    }

    public void updateAction(int position, BELSARA_ActionObject actionObject){
        // The position goes into the WHERE clause as a number without quotes. If no row has that
        // position, for example 9 after the default seeding, no row changes and none is added.
        String ACTION_SELECT_QUERY = ACTION_POSITION + "=" + position;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(ACTION_POSITION, "" + position);
        value.put(ACTION_NAME, actionObject.getAction());
        value.put(ACTION_DATA, actionObject.getData());
        db.update(TABLE_ACTIONS, value, ACTION_SELECT_QUERY, null);
    }

    public void clearDataAtPosition(int position){
        String ACTION_SELECT_QUERY = ACTION_POSITION + "=" + position;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        // The cleared slot gets an empty name, not the no-action name that seeding uses.
        value.put(ACTION_POSITION, "" + position);
        value.put(ACTION_NAME, "");
        value.put(ACTION_DATA, "");
        db.update(TABLE_ACTIONS, value, ACTION_SELECT_QUERY, null);
    }

    // Clears every slot bound to the turn-off action
    public void removeDeviceAdmin(){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String cursorQuery = "SELECT * FROM " + TABLE_ACTIONS + " WHERE ACTION_NAME='com.action.ACTION_TURN_OFF'";
        Cursor cursor = db.rawQuery(cursorQuery, null);
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            // Column 0 is ACTION_POSITION, the first column of the table, so a stored "4" clears
            // slot 4. The first row is handled here and the loop handles each remaining match.
            clearDataAtPosition(Integer.parseInt(cursor.getString(0)));
            while (cursor.moveToNext()){
                clearDataAtPosition(Integer.parseInt(cursor.getString(0)));
            }
        }
        cursor.close();
    }

    public BELSARA_ActionObject getActionObject(int position){
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Returns null when no row exists for the position. Otherwise the action object is built
        // from the cursor at its first row, before the cursor is closed.
        String cursorQuery = "SELECT * FROM " + TABLE_ACTIONS + " WHERE ACTION_POSITION='" + position + "'";
        Cursor cursor = db.rawQuery(cursorQuery, null);
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            BELSARA_ActionObject actionObject = new BELSARA_ActionObject(cursor);
            cursor.close();
            return actionObject;
        }
        cursor.close();
        return null;
    }
}
