/*
 * Event carrying a single millisecond time value given at construction and returned unchanged.
 */
package com.renriza.seedonkandroid.events;

public class CCWhiteNoiseTimerEvent {
    long mTimeInMiliSec;

    public CCWhiteNoiseTimerEvent(long timeInMilliSec) {
        mTimeInMiliSec = timeInMilliSec;
    }

    public long getTimeInMiliSec() {
        return mTimeInMiliSec;
    }
}
