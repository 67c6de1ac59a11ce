package com.renriza.seedonkandroid.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored reminder (a row of AlarmDBHelper's "alarm" table): its text, time of day, owner and
 * the days of the week it fires on. Parcelable so it can be handed to ReminderEditActivity.
 * Days are indexed 0 (Sunday) to 6 (Saturday), that is Calendar.DAY_OF_WEEK - 1.
 */
public class AlarmModel implements Parcelable {

    public static final int DAYS_IN_WEEK = 7;

    /**
     * -1 until the row is stored; AlarmDBHelper fills in the real row id when reading.
     */
    public long id = -1;
    public String userName;
    /**
     * 0-23.
     */
    public int timeHour;
    public int timeMinute;
    /**
     * The reminder's text.
     */
    public String name;
    public boolean repeatWeekly;
    public boolean isEnabled;

    private boolean[] repeatingDays = new boolean[DAYS_IN_WEEK];

    public AlarmModel() {
    }

    private AlarmModel(Parcel in) {
        id = in.readLong();
        userName = in.readString();
        timeHour = in.readInt();
        timeMinute = in.readInt();
        name = in.readString();
        repeatWeekly = in.readInt() != 0;
        isEnabled = in.readInt() != 0;
        in.readBooleanArray(repeatingDays);
    }

    public void setRepeatingDay(int dayOfWeek, boolean value) {
        repeatingDays[dayOfWeek] = value;
    }

    public boolean getRepeatingDay(int dayOfWeek) {
        return repeatingDays[dayOfWeek];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeInt(timeHour);
        dest.writeInt(timeMinute);
        dest.writeString(name);
        dest.writeInt(repeatWeekly ? 1 : 0);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeBooleanArray(repeatingDays);
    }

    public static final Parcelable.Creator<AlarmModel> CREATOR = new Parcelable.Creator<AlarmModel>() {
        @Override
        public AlarmModel createFromParcel(Parcel in) {
            return new AlarmModel(in);
        }

        @Override
        public AlarmModel[] newArray(int size) {
            return new AlarmModel[size];
        }
    };
}
