/*
 * Event carrying the audio-alert toggle mode string, which AudioAlertFragment compares against
 * AudioAlertToggle modes.
 */
package com.renriza.seedonkandroid.events;

public class CCAudioAlertToggleEvent {
    String mMode;

    public CCAudioAlertToggleEvent(String mode) {
        mMode = mode;
    }

    public String getMode() {
        return mMode;
    }
}
