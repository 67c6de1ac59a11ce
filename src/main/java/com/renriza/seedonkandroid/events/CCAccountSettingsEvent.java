/*
 * Event carrying the Context given at construction, which getMode returns.
 */
package com.renriza.seedonkandroid.events;

import android.content.Context;

/**
 * getMode returns this stored Context, not a mode string.
 */
public class CCAccountSettingsEvent {
    Context mContext;

    public CCAccountSettingsEvent(Context mContext) {
        this.mContext = mContext;
    }

    public Context getMode() {
        return mContext;
    }
}
