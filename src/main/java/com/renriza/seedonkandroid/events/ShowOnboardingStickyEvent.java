/*
 * Event carrying one boolean state that is fixed at construction.
 */
package com.renriza.seedonkandroid.events;

public class ShowOnboardingStickyEvent {
    boolean mState;

    public ShowOnboardingStickyEvent(boolean state){
        mState = state;
    }

    public boolean getState() {
        return mState;
    }
}
