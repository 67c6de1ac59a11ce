/*
 * Event type that carries no data; only its type has meaning.
 */
package com.renriza.seedonkandroid.events;

public class AccountActivityFinishEvent {
    public AccountActivityFinishEvent(){
        super();
    }
}
