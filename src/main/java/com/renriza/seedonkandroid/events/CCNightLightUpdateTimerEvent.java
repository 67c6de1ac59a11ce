/*
 * Event carrying a single long time value, in milliseconds, given at construction and returned
 * unchanged.
 */
package com.renriza.seedonkandroid.events;

public class CCNightLightUpdateTimerEvent {
    long mTimeInMiliSec;

    public CCNightLightUpdateTimerEvent(long timeInMilliSec) {
        mTimeInMiliSec = timeInMilliSec;
    }

    public long getTimeInMiliSec() {
        return mTimeInMiliSec;
    }
}
