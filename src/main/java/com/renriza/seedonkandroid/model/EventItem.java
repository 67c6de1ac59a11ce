package com.renriza.seedonkandroid.model;

import com.renriza.mobilesdk.Event;

import java.util.Date;

/**
 * One row of the Home timeline: the event's type, start time, display text and, for log entries,
 * its category ("baby.feeding", "baby.diaper", ...), which picks the row's icon.
 */
public class EventItem {

    private final Event.Type mType;
    private final Date mTime;
    private final String mDescription;
    private final String mCategory;

    public EventItem(Event.Type type, Date time, String description, String category) {
        mType = type;
        mTime = time;
        mDescription = description;
        mCategory = category;
    }

    public Event.Type getType() {
        return mType;
    }

    public Date getTime() {
        return mTime;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCategory() {
        return mCategory;
    }
}
