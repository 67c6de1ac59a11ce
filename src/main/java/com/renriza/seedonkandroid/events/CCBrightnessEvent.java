/*
 * Event carrying one boolean state that is set once at construction.
 */
package com.renriza.seedonkandroid.events;

public class CCBrightnessEvent {
    boolean mState;

    public CCBrightnessEvent(boolean state) {
        mState = state;
    }

    public boolean getState() {
        return mState;
    }
}
