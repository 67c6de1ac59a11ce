/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here: a plain
 * replacement of the push service holding only the members the app calls.
 */
package com.google.android.gms.gcm;

/**
 * Constants of the cloud messaging service.
 */
public final class GoogleCloudMessaging {

    /** The scope of a token that may be used to send messages to this app instance. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
