package com.renriza.seedonkandroid.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Hands out the one Gson the camera setup bodies and responses are written and read with.
 */
public class GsonUtils {

    // Gson is thread-safe, so one instance is shared.
    private static final Gson GSON = new GsonBuilder().create();

    public static Gson getGson() {
        return GSON;
    }
}
