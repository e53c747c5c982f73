package com.allafen.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseAdapter {
    /**
     * Raise this together with a new upgrade step and case in onUpgrade. onUpgrade runs only when
     * the stored version is lower than this value.
     */
    public static final int DB_VERSION = 3;


    public static final String DB_NAME = "Storyboard.db";

    /**
     * Fresh installs run only this statement in onCreate, so it must already hold every column
     * that the upgrade steps add.
     */
    public static final String DB_TABLE_SENSOR_DATA =
            "CREATE TABLE IF NOT EXISTS `tbl_audio` (\n"+
                    "pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n"+
                    "title text,\n"+
                    "description text,\n"+
                    "mFile text,\n"+
                    "created_date text,\n"+
                    "type text,\n"+
                    "status text,\n"+
                    "tagcomma text,\n"+
                    "timeInSec text,\n"+
                    "listerner_id text,\n"+
                    "episode_id text,\n"+
                    "isGeneral text,\n"+
                    "image TEXT"+
                    ");";

    // Fields Name
    public static final String KEY_ID = "pkId"; // key
    public static final String KEY_DATE = "created_date";//text
    public static final String KEY_TYPE = "type";//text
    public static final String KEY_TITLE = "title";//text
    public static final String KEY_DESCRIPTION = "description";//text
    public static final String KEY_TAG_COMMA = "tagcomma";//text
    public static final String KEY_STATUS = "status";//text
    public static final String KEY_FILE = "mFile";//text
    public static final String KEY_TIME_IN_SEC = "timeInSec";//text
    /**
     * Spelled as the column is created in the schema and in upgradeto3. Changing one side only
     * breaks reads of this column.
     */
    public static final String KEY_LISTENER_ID = "listerner_id";//text
    public static final String KEY_EPISODE_ID = "episode_id";//text
    public static final String KEY_IS_GENERAL = "isGeneral";
    public static final String KEY_IMAGE = "image";

    private SQLiteDatabase db;
     Context context;

    private DatabaseHelper dbh;

    /**
     * If construction fails, the exception is only printed and dbh stays null, so open() would
     * then throw.
     */
    public DatabaseAdapter(Context context) {
        try {
            this.context = context;
            dbh = new DatabaseHelper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_TABLE_SENSOR_DATA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Falls through so that older databases receive every later step
            switch (oldVersion){
                case 1:
                        upgradeto2(db);
                case 2:
                    upgradeto3(db);
            }
        }
        private void upgradeto2(SQLiteDatabase db){
            Log.d("Database", "upgradeto2: ");
            String B="ALTER TABLE tbl_audio ADD COLUMN tagcomma text";
            db.execSQL(B);

        }

        private void upgradeto3(SQLiteDatabase db){
            Log.d("Database", "upgradeto3: ");
            String B="ALTER TABLE tbl_audio ADD COLUMN timeInSec text";
            db.execSQL(B);
            B="ALTER TABLE tbl_audio ADD COLUMN listerner_id text";
            db.execSQL(B);
            // Upgraded databases declare isGeneral as bool, which SQLite gives NUMERIC affinity,
            // while fresh ones declare it text. getString reads either.
            B="ALTER TABLE tbl_audio ADD COLUMN isGeneral bool";
            db.execSQL(B);
            B="ALTER TABLE tbl_audio ADD COLUMN episode_id text";
            db.execSQL(B);
            B="ALTER TABLE tbl_audio ADD COLUMN image TEXT";
            db.execSQL(B);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }

    /**
     * getWritableDatabase creates or upgrades the file on its first call. This form returns the
     * adapter for chaining, while openDatabase returns the database itself.
     */
    public DatabaseAdapter open() throws SQLException {
        db = dbh.getWritableDatabase();
        return this;
    }

    public SQLiteDatabase openDatabase() throws SQLException {
        db = dbh.getWritableDatabase();
        return db;
    }

    /**
     * Closing the helper also closes any database obtained through open or openDatabase.
     */
    public void close() {
        dbh.close();
    }

    public void drop() {
        db.delete("tbl_audio", null, null);
    }


    /**
     * Runs any SQL text and returns two cursors. Index 0 holds the result, moved to its first row,
     * or null when there are no rows or the query fails. Index 1 is a one-row status cursor
     * holding "Success" or the exception message.
     */
    public ArrayList<Cursor> getData(String Query) {
        SQLiteDatabase sqlDB = this.dbh.getWritableDatabase();
        String[] columns = new String[]{"mesage"};
        ArrayList<Cursor> alc = new ArrayList(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        alc.add((Cursor) null);
        alc.add((Cursor) null);

        try {
            Cursor c = sqlDB.rawQuery(Query, (String[]) null);
            Cursor2.addRow(new Object[]{"Success"});
            alc.set(1, Cursor2);
            if (null != c && c.getCount() > 0) {
                alc.set(0, c);
                c.moveToFirst();
            } else if (c != null) {
                c.close();
            }
            return alc;
        } catch (SQLException sqlException) {
            Log.d("printing exception", sqlException.getMessage());
            Cursor2.addRow(new Object[]{"" + sqlException.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        } catch (Exception exception) {
            Log.d("printing exception", exception.getMessage());
            Cursor2.addRow(new Object[]{"" + exception.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        }
    }
}
