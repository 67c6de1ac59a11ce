/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here: a plain
 * replacement of the push service holding only the members the app calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * The app instance's registration tokens. A token is made once per install for each sender and
 * scope (a random UUID) and kept in the SharedPreferences file "com.google.android.gms.iid", so
 * later calls, also in later processes, return the same token until the app data is cleared.
 */
public final class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final String KEY_TOKEN_PREFIX = "token|";

    private static InstanceID sInstance;

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context);
        }
        return sInstance;
    }

    /**
     * The registration token of this install for the sender (authorizedEntity, e.g. the GCM
     * sender id) and scope (e.g. GoogleCloudMessaging.INSTANCE_ID_SCOPE).
     *
     * @throws IOException if the sender or scope is missing
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = KEY_TOKEN_PREFIX + authorizedEntity + "|" + scope;
        String token = mPrefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
