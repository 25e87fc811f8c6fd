/*
 * Keeps a small SQLite cache of serialized server replies, one row per request key. RestendFacade
 * writes a reply with add after a successful call. Later it reads back that reply's timestamp to
 * judge freshness and its blob to rebuild the reply. The request column is UNIQUE, so each key
 * holds only its latest reply.
 */
package com.nortevo.android.doublenumber.models;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this version makes onUpgrade drop and recreate the table, which discards every
     * cached reply.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cache.db";
    private static final String TABLE_RR = "rrtable";
    private static final String KEY_ID = "id";
    private static final String TIMESTAMP = "timestamp";
    private static final String MODEL = "model";
    private static final String REQUEST = "request";
    private static final String RESPONSE = "response";

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // response holds the code passed to add, request is the cache key, timestamp is the
        // "yyyy-MM-dd HH:mm:ss" string RestendFacade writes, and model is the serialized reply
        // list.
        String CREATE_TABLE = " CREATE TABLE  " + TABLE_RR + "(" +
                RESPONSE + " INTEGER " + "," + REQUEST + " TEXT NOT NULL UNIQUE " + "," +
                TIMESTAMP + " TEXT " + "," + MODEL + " BLOB , " + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT " + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RR);
        // Create tables again
        onCreate(db);
    }

    /**
     * prepareForReplace turns the insert into INSERT OR REPLACE, so a second reply for the same
     * request removes the old row and adds a new one with a fresh id. Any failure is logged and
     * swallowed, so callers cannot tell whether the row was saved.
     */
    public void add(int response, String request, String timeStamp, byte[] model) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE_RR);

            int column1 = ih.getColumnIndex(RESPONSE);
            int column2 = ih.getColumnIndex(REQUEST);
            int column3 = ih.getColumnIndex(TIMESTAMP);
            int column4 = ih.getColumnIndex(MODEL);
            ih.prepareForReplace();
            ih.bind(column1, response);
            ih.bind(column2, request);
            ih.bind(column3, timeStamp);
            ih.bind(column4, model);
            ih.execute();
            ih.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("database Error", e.toString());
        }

    }

    /**
     * Returns the stored stamp for an exact request match, or the all-zero default when no row
     * matches. The cursor and database are closed on both the normal path and the SQLiteException
     * path.
     */
    public String getTimeStamp(String request) {
        String previousTimeStamp = "0000-00-00 00:00:00";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_RR, new String[]{RESPONSE, REQUEST,
                        TIMESTAMP, MODEL, KEY_ID}, REQUEST + "=?",
                new String[]{request}, null, null, null, null);

        if (c != null && c.getCount() > 0) {

            c.moveToFirst();
        }
        try {
            if (c.moveToFirst()) {
                previousTimeStamp = c.getString(c.getColumnIndex(TIMESTAMP));
            }
            c.close();
            db.close();
        } catch (SQLiteException e) {

            e.printStackTrace();
            c.close();
            db.close();
            Log.e("Database Error", e.toString());
        }
        return previousTimeStamp;
    }

    /**
     * Returns the blob of the matching row, or null when none exists. RestendFacade turns a null
     * blob into a null list, which it treats as having no cache.
     */
    public byte[] getModel(String request) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_RR, new String[]{RESPONSE, REQUEST, TIMESTAMP, MODEL, KEY_ID}, REQUEST + "=?",
                new String[]{request}, null, null, null, null);

        byte[] model = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            model = c.getBlob(c.getColumnIndex(MODEL));
        }
        c.close();
        db.close();
        return model;
    }
}
