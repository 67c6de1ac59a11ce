/*
 * Event type with no fields; only its type has meaning.
 */
package com.renriza.seedonkandroid.events;

public class CCHideCamControls {

    public CCHideCamControls() {
        super();
    }
}
