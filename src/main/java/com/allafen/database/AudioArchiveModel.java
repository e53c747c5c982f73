package com.allafen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One row of tbl_audio plus the calls that read and write that table. Each instance builds its own
 * DatabaseAdapter, so close() here shuts only this instance's helper.
 */
public class AudioArchiveModel {
    DatabaseAdapter dbAdapter;
    SQLiteDatabase db;
    Context objContext;

    int id;
    private String title, type, description,mFile,image, createDate,status,mCommaTags;
    String generalChecked,listenerCommentId,timeInSecond,episodeId;

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getTimeInSecond() {
        return timeInSecond;
    }

    public void setTimeInSecond(String timeInSecond) {
        this.timeInSecond = timeInSecond;
    }

    public String getListenerCommentId() {
        return listenerCommentId;
    }

    public void setListenerCommentId(String listenerCommentId) {
        this.listenerCommentId = listenerCommentId;
    }

    public String getGeneralChecked() {
        return generalChecked;
    }

    public void setGeneralChecked(String generalChecked) {
        this.generalChecked = generalChecked;
    }

    public String getmCommaTags() {
        return mCommaTags;
    }

    public void setmCommaTags(String mCommaTags) {
        this.mCommaTags = mCommaTags;
    }

    public String getmFile() {
        return mFile;
    }

    public void setmFile(String mFile) {
        this.mFile = mFile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DatabaseAdapter getDbAdapter() {
        return dbAdapter;
    }

    public void setDbAdapter(DatabaseAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    public Context getObjContext() {
        return objContext;
    }

    public void setObjContext(Context objContext) {
        this.objContext = objContext;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public AudioArchiveModel(Context context) {
        dbAdapter = new DatabaseAdapter(context);
        this.objContext = context;
    }

    /**
     * Must run before db is used. Every query method below calls it first.
     */
    public void open() {
        db = dbAdapter.openDatabase();
    }

    public void close() {
        dbAdapter.close();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Writes the row described by jobModel through this instance's connection; jobModel may be
     * this same object. Returns the new pkId, or -1 if SQLite rejects the row.
     */
    public long insert(AudioArchiveModel jobModel) {
        open();
        Calendar c = Calendar.getInstance();
        // The stored date is always the current device time, never jobModel's createDate. This
        // pattern gives 19 zero-padded characters, so sorting the text also sorts by time.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdDate = s.format(c.getTime());
        ContentValues values = new ContentValues();
        // Concatenation turns a null type into the text "null" rather than SQL NULL. The other
        // columns store a null value as NULL.
        values.put(DatabaseAdapter.KEY_TYPE, "" + jobModel.getType());
        values.put(DatabaseAdapter.KEY_TITLE, jobModel.getTitle());
        values.put(DatabaseAdapter.KEY_DESCRIPTION, jobModel.getDescription());
        values.put(DatabaseAdapter.KEY_DATE, createdDate);
        values.put(DatabaseAdapter.KEY_IMAGE, jobModel.getImage());
        values.put(DatabaseAdapter.KEY_FILE, jobModel.getmFile());
        values.put(DatabaseAdapter.KEY_STATUS, jobModel.getStatus());
        values.put(DatabaseAdapter.KEY_TAG_COMMA, jobModel.getmCommaTags());
        values.put(DatabaseAdapter.KEY_IS_GENERAL, jobModel.getGeneralChecked());
        values.put(DatabaseAdapter.KEY_TIME_IN_SEC, jobModel.getTimeInSecond());
        values.put(DatabaseAdapter.KEY_LISTENER_ID, jobModel.getListenerCommentId());
        values.put(DatabaseAdapter.KEY_EPISODE_ID, jobModel.getEpisodeId());

        long res = db.insert("tbl_audio", null, values);
        return res;
    }

    /**
     * Returns every row, highest pkId first. An empty table yields an empty list, not null. Each
     * row becomes a new model with its own adapter.
     */
    public ArrayList<AudioArchiveModel> getJsonForList(Context context) {
        open();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<AudioArchiveModel> list = new ArrayList<AudioArchiveModel>();
        String query = "SELECT * FROM tbl_audio ORDER BY " + DatabaseAdapter.KEY_ID + " DESC";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                do {
                    AudioArchiveModel jobDataModel = new AudioArchiveModel(context);
                    // Columns are found by name, so their order in the table does not matter.
                    // Every KEY_ column must exist, though, since onCreate and onUpgrade both
                    // create all of them for version 3.
                    jobDataModel.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TITLE)));
                    jobDataModel.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_DESCRIPTION)));
                    jobDataModel.setId(cursor.getInt(cursor.getColumnIndex(DatabaseAdapter.KEY_ID)));
                    jobDataModel.setType(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TYPE)));
                    jobDataModel.setImage(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_IMAGE)));
                    jobDataModel.setStatus(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_STATUS)));
                    jobDataModel.setCreateDate(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_DATE)));
                    jobDataModel.setmFile(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_FILE)));
                    jobDataModel.setmCommaTags(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TAG_COMMA)));
                    jobDataModel.setGeneralChecked(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_IS_GENERAL)));
                    jobDataModel.setTimeInSecond(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TIME_IN_SEC)));
                    jobDataModel.setListenerCommentId(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_LISTENER_ID)));
                    jobDataModel.setEpisodeId(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_EPISODE_ID)));

                    list.add(jobDataModel);
                } while (cursor.moveToNext());
            }
            // The cursor and the helper are closed only after the whole list is built, because the
            // cursor reads through that connection.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                close();
            }
            System.out.println("SQL_RESPONSE---" + list.size());
        }

        return list;
    }

    /**
     * Looks up one row by pkId. Because pkId is the primary key, at most one row matches, and it
     * is read once and the loop stops. Null means no row has that id.
     */
    public AudioArchiveModel getDataById(Context context,int id) {
        open();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<Object> list = new ArrayList<Object>();
        AudioArchiveModel audioArchiveDataModel=null;
        String query = "SELECT * FROM tbl_audio WHERE "+ DatabaseAdapter.KEY_ID + "="+id+" ";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                do {
                    audioArchiveDataModel = new AudioArchiveModel(context);
                    audioArchiveDataModel.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TITLE)));
                    audioArchiveDataModel.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_DESCRIPTION)));
                    audioArchiveDataModel.setId(cursor.getInt(cursor.getColumnIndex(DatabaseAdapter.KEY_ID)));
                    audioArchiveDataModel.setType(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TYPE)));
                    audioArchiveDataModel.setImage(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_IMAGE)));
                    audioArchiveDataModel.setStatus(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_STATUS)));
                    audioArchiveDataModel.setCreateDate(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_DATE)));
                    audioArchiveDataModel.setmFile(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_FILE)));
                    audioArchiveDataModel.setmCommaTags(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TAG_COMMA)));
                    audioArchiveDataModel.setGeneralChecked(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_IS_GENERAL)));
                    audioArchiveDataModel.setTimeInSecond(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_TIME_IN_SEC)));
                    audioArchiveDataModel.setListenerCommentId(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_LISTENER_ID)));
                    audioArchiveDataModel.setEpisodeId(cursor.getString(cursor.getColumnIndex(DatabaseAdapter.KEY_EPISODE_ID)));

                    break;
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                close();
            }
            System.out.println("SQL_RESPONSE---" + list.size());
        }

        return audioArchiveDataModel;
    }

    /**
     * Sets status to the text '1' for that row only; an unknown id changes nothing. The connection
     * stays open afterwards.
     */
    public void updateStatus(int id) {
        open();
        String sqlQuery = "UPDATE tbl_audio SET " + DatabaseAdapter.KEY_STATUS + " = '1' " + "" +
                "WHERE " + DatabaseAdapter.KEY_ID + " = " + id;
        db.execSQL(sqlQuery);
    }

    /**
     * True only when a row was actually removed, so an unknown id returns false.
     */
    public boolean deleteFromList(int id) {
        open();
        return db.delete("tbl_audio", DatabaseAdapter.KEY_ID + "=" + id, null) > 0;
    }

}
