/*
 * Event carrying a mode string for the camera/video toggle, set at construction.
 */
package com.renriza.seedonkandroid.events;

public class CCCameraVideoToggleEvent {

    String mMode;

    public CCCameraVideoToggleEvent(String mode) {
        mMode = mode;
    }

    public String getMode() {
        return mMode;
    }
}
