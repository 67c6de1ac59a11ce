package com.renriza.seedonkandroid.model;

/**
 * A reminder as shown in a ReminderAdapter row: its text and its display time (e.g. "09 :05 PM").
 */
public class ReminderEvent {

    private String mEventDescription;
    private String mEventTime;

    public String getEventDescription() {
        return mEventDescription;
    }

    public void setEventDescription(String eventDescription) {
        mEventDescription = eventDescription;
    }

    public String getEventTime() {
        return mEventTime;
    }

    public void setEventTime(String eventTime) {
        mEventTime = eventTime;
    }
}
