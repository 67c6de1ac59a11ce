/*
 * Stores alarms in a SQLite table named alarm and reads them back as AlarmModel objects.
 * populateContent turns a model into column values for insert and update, and populateModel turns
 * a cursor row back into a model. The repeating days are kept in one text column as
 * comma-separated "true"/"false" entries. The list queries return null instead of an empty list.
 */
package com.renriza.seedonkandroid.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.model.AlarmModel;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "reminders.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TAG = AlarmDBHelper.class.getSimpleName();
    /**
     * The booleans are stored by SQLite as integers. Because user is NOT NULL, inserting a model
     * whose userName is null fails, and insert then returns -1.
     */
    private static final String SQL_CREATE_ALARM = "CREATE TABLE alarm (" +
                                                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                    "name TEXT," +
                                                    "hour INTEGER," +
                                                    "minute INTEGER," +
                                                    "days TEXT," +
                                                    "weekly BOOLEAN," +
                                                    "enabled BOOLEAN," +
                                                    "user TEXT NOT NULL )";

    /**
     * Adds the user column with an empty default, so rows that already exist satisfy NOT NULL.
     */
    private static final String DATABASE_ALTER_1 = "ALTER TABLE alarm ADD COLUMN user TEXT NOT NULL DEFAULT '';";

    public AlarmDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_ALARM);
        LogUtils.println(TAG, "on create");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    private AlarmModel populateModel(Cursor c)
    {
        AlarmModel model = new AlarmModel();
        model.id = c.getLong(c.getColumnIndex("_id"));
        model.name = c.getString(c.getColumnIndex("name"));
        model.userName = c.getString(c.getColumnIndex("user"));
        model.timeHour = c.getInt(c.getColumnIndex("hour"));
        model.timeMinute = c.getInt(c.getColumnIndex("minute"));
        // Any nonzero value reads as true.
        model.repeatWeekly = c.getInt(c.getColumnIndex("weekly")) == 0 ? false : true;
        model.isEnabled = c.getInt(c.getColumnIndex("enabled")) == 0 ? false : true;

        String repeatDays = c.getString(c.getColumnIndex("days"));
        // String.split drops the trailing empty entry that the trailing comma leaves. For example,
        // "true,false," gives two entries, so day 0 is true and day 1 is false. Any text other
        // than "false" reads as true.
        String repeatDaysValues[] = repeatDays.split(",");
        for (int i=0; i<repeatDaysValues.length; i++)
            model.setRepeatingDay(i, repeatDaysValues[i].equals("false") ? false : true);

        return model;
    }

    private ContentValues populateContent(AlarmModel model)
    {
        ContentValues values = new ContentValues();
        values.put("name", model.name);
        values.put("hour", model.timeHour);
        values.put("minute", model.timeMinute);
        // Put as Boolean, this is stored as 1 or 0, which populateModel reads back with getInt.
        values.put("weekly", model.repeatWeekly);
        values.put("enabled", model.isEnabled);
 
        // one "true"/"false" entry per day of the week, comma separated
        String daysRep = "";
        // For a model that repeats only on day 0, with seven days this builds
        // "true,false,false,false,false,false,false," including the trailing comma.
        for (int i=0; i< AlarmModel.DAYS_IN_WEEK; i++){
            daysRep += model.getRepeatingDay(i) + ",";
        }
        values.put("days", daysRep);
        values.put("user", model.userName);
        return values;
    }

    public long createAlarm(AlarmModel model)
    {
        // Gets the data repository in write mode
        ContentValues values = populateContent(model);
        SQLiteDatabase db = getWritableDatabase();
        // Returns the new row id, or -1 if the insert fails.
        return db.insert("alarm", null, values);
    }

    public long updateAlarm(AlarmModel model)
    {
        ContentValues values = populateContent(model);
        SQLiteDatabase db = getWritableDatabase();
        // Which row to update, based on the ID
        String selection = "_id = ?";
        String[] selectionArgs = { String.valueOf(model.id) };

        // Matches on model.id. The count is 0 if no row has that id.
        int count = db.update(
                "alarm",
                values,
                selection,
                selectionArgs);

        return count;
    }

    public AlarmModel getAlarm(long alarmId)
    {
        SQLiteDatabase db = getReadableDatabase();

        // The id is a long, so only a number is concatenated into the query.
        String selectQueryAll = "SELECT * FROM alarm WHERE _id = " + alarmId;

        Cursor c = db.rawQuery(selectQueryAll, null);
        try
        {
            // Only the first matching row is used, and the result is null when there is none. The
            // finally block closes the cursor on both return paths.
            if (c.moveToNext())
            {
                return populateModel(c);
            }
            return null;
        }
        finally
        {
            c.close();
        }
    }

    public List<AlarmModel> getAlarms()
    {
        SQLiteDatabase db = getReadableDatabase();
        String selectQueryAll = "SELECT * FROM alarm";
        Cursor c = db.rawQuery(selectQueryAll, null);

        List<AlarmModel> alarms = new ArrayList<AlarmModel>();
        while (c.moveToNext())
            alarms.add(populateModel(c));
        c.close();

        // When there are no rows the caller gets null, not an empty list, and must check for it.
        return alarms.isEmpty() ? null : alarms;
    }
    
    public List<AlarmModel> getAlarmsByUser(String userName)
    {
        SQLiteDatabase db = getReadableDatabase();
        // Loads every row and filters in Java by exact, case-sensitive equality on user. Rows
        // whose user is null are skipped.
        String selectQueryAll = "SELECT * FROM alarm";
        Cursor c = db.rawQuery(selectQueryAll, null);
        
        List<AlarmModel> alarms = new ArrayList<AlarmModel>();
        while (c.moveToNext()){
            if(c.getString(c.getColumnIndex("user")) != null){
                if(c.getString(c.getColumnIndex("user")).equals(userName)){
                    alarms.add(populateModel(c));
                }
            }
        }
        c.close();
        
        return alarms.isEmpty() ? null : alarms;
    }

    public int deleteAlarm(long alarmId)
    {
        SQLiteDatabase db = getWritableDatabase();
        String selection = "_id = ?";
        String[] selectionArgs = { String.valueOf(alarmId) };
        // Issue SQL statement.
        return db.delete("alarm", selection, selectionArgs);
    }
}
