/*
 * Event type with no data; its type is its only signal.
 */
package com.renriza.seedonkandroid.events;

public class AppInBackgroundEvent {
    public AppInBackgroundEvent() {
        super();
    }
}
