/*
 * A process-wide store that maps request ids to CallbackInfo, created once as a single eager
 * instance.
 */
package com.renriza.seedonkandroid.setup;

import java.util.HashMap;

public class CallbackManager {
    private static CallbackManager callbackManager = new CallbackManager();
    private final HashMap<String, CallbackInfo> callbackStore = new HashMap<String, CallbackInfo>();

    public static CallbackManager getInstance(){
        return callbackManager;
    }

    /**
     * Returns the entry and removes it, so a second call with the same id gets null.
     */
    public CallbackInfo removeCallback(String requestId){
        return callbackStore.remove(requestId);
    }

    /**
     * Storing an id that already exists overwrites the earlier entry.
     */
    public void putCallback(String requestId, CallbackInfo callback){
        callbackStore.put(requestId, callback);
    }
}
