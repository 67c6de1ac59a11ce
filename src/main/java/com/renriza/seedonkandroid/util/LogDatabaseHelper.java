package com.renriza.seedonkandroid.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.model.LogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the notepad log entries (LogModel) in a single "log" table. Each row is tagged with the
 * user name it belongs to.
 */
public class LogDatabaseHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "notepad_log.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TAG = LogDatabaseHelper.class.getSimpleName();

    private static final String TABLE_LOG = "log";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_USER = "user";
    private static final String COLUMN_DESCRIPTION = "description";
    /**
     * The entry's time as display text (Utils.generatedTimeStamp, e.g. "Mon, 03/14 09:05 AM").
     */
    private static final String COLUMN_TIME = "time";

    private static final String SQL_CREATE_LOG = "CREATE TABLE " + TABLE_LOG + " (" +
                                                  COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                  COLUMN_USER + " TEXT NOT NULL," +
                                                  COLUMN_DESCRIPTION + " TEXT," +
                                                  COLUMN_TIME + " TEXT )";

    public LogDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_LOG);
        LogUtils.println(TAG, "on create");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    private LogModel populateModel(Cursor c)
    {
        LogModel model = new LogModel();
        model._id = c.getLong(c.getColumnIndex(COLUMN_ID));
        model.user = c.getString(c.getColumnIndex(COLUMN_USER));
        model.logDescription = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
        model.logTime = c.getString(c.getColumnIndex(COLUMN_TIME));
        return model;
    }

    private ContentValues populateContent(LogModel model)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER, model.user);
        values.put(COLUMN_DESCRIPTION, model.logDescription);
        values.put(COLUMN_TIME, model.logTime);
        return values;
    }

    /**
     * Inserts the entry and stores the new row id in model._id.
     *
     * @return the new row id, or -1 if the insert failed (e.g. no user)
     */
    public long createLog(LogModel model)
    {
        SQLiteDatabase db = getWritableDatabase();
        long newRowId = db.insert(TABLE_LOG, null, populateContent(model));
        model._id = newRowId;
        return newRowId;
    }

    /**
     * Rewrites the row with model._id.
     *
     * @return the number of rows changed, 0 when no entry has this id
     */
    public int updateLog(LogModel model)
    {
        SQLiteDatabase db = getWritableDatabase();
        String selection = COLUMN_ID + " = ?";
        String[] selectionArgs = { String.valueOf(model._id) };
        return db.update(TABLE_LOG, populateContent(model), selection, selectionArgs);
    }

    /**
     * @return the user's entries, oldest first; an empty list when there are none or user is null
     */
    public List<LogModel> getLogModelsByUser(String user)
    {
        List<LogModel> logs = new ArrayList<LogModel>();
        if (user == null)
        {
            return logs;
        }
        SQLiteDatabase db = getReadableDatabase();
        String selection = COLUMN_USER + " = ?";
        String[] selectionArgs = { user };
        Cursor c = db.query(TABLE_LOG, null, selection, selectionArgs, null, null, COLUMN_ID + " ASC");
        try
        {
            while (c.moveToNext())
            {
                logs.add(populateModel(c));
            }
        }
        finally
        {
            c.close();
        }
        return logs;
    }
}
