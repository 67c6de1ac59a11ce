/*
 * Shared string keys: one preference flag name and one local broadcast action name.
 */
package com.renriza.seedonkandroid.receiver;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
