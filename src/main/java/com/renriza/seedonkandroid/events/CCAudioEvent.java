/*
 * Event carrying one boolean state that is fixed at construction.
 */
package com.renriza.seedonkandroid.events;

public class CCAudioEvent {
    boolean mState;

    public CCAudioEvent(boolean state) {
        mState = state;
    }

    public boolean getState() {
        return mState ; 
    }
}
