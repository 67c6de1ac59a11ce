/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here: a plain
 * replacement of the push service holding only the members the app calls.
 */
package com.google.android.gms.common;

/**
 * Result codes of the Google Play services availability check.
 */
public final class ConnectionResult {

    /** Google Play services are available and up to date. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
