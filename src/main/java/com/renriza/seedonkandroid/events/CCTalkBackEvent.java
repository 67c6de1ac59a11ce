/*
 * Event carrying one boolean state that is fixed at construction.
 */
package com.renriza.seedonkandroid.events;

public class CCTalkBackEvent {

    boolean mState;

    public CCTalkBackEvent(boolean state) {
        mState = state;
    }

    public boolean getState() {
        return mState;
    }
}
