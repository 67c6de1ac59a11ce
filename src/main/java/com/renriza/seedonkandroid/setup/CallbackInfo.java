package com.renriza.seedonkandroid.setup;

import com.renriza.seedonkandroid.listener.RestApiResponseListener;
import com.renriza.seedonkandroid.model.API;

/**
 * Pairs a request's API type with the listener that should receive its response; both are fixed at
 * construction and read back through the getters.
 */
public class CallbackInfo {
    private API type;
    private RestApiResponseListener listener;

    public CallbackInfo(API type, RestApiResponseListener listener){
        this.type = type;
        this.listener = listener;
    }

    public API getCallbackType(){
        return type;
    }
    public RestApiResponseListener getCallback(){
        return listener;
    }
}
