/*
 * Event holding a boolean from its constructor in a private field.
 */
package com.renriza.seedonkandroid.events;

public class CCOnCaptureClick {
    private boolean isCapture = false;

    public CCOnCaptureClick(boolean value){
        isCapture = value;
    }
}
