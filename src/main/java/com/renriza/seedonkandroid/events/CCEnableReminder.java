/*
 * Event carrying a mode string that is fixed at construction.
 */
package com.renriza.seedonkandroid.events;

public class CCEnableReminder {
    String mMode;

    public CCEnableReminder(String mode) {
        mMode = mode;
    }

    public String getMode() {
        return mMode;
    }
}
