/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here: a plain
 * replacement of the push service holding only the members the app calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability check of Google Play services. The stand-in push service (GcmPubSub, InstanceID)
 * is part of the app, so it is always available.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Always {@link ConnectionResult#SUCCESS}: the stand-in needs nothing installed on the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Whether the user could fix the given availability result. No result of the stand-in other
     * than SUCCESS exists, and nothing can be installed or updated, so this is always false.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * A dialog telling the user that Google Play services are unavailable (result errorCode). It
     * offers no fix; dismissing it only closes it.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
