/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here: a plain
 * replacement of the push service holding only the members the app calls.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the app's service that receives push messages. The push service delivers a message by
 * starting the service with the intent com.google.android.c2dm.intent.RECEIVE, whose extras are
 * the message's data plus "from", the sender (in the stand-in, whoever plays the push service, as
 * GcmReceiver does on a phone: see stubs/cloud/cloud/PushApi.java). onMessageReceived is called
 * on the thread that started the service.
 */
public abstract class GcmListenerService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each message received.
     *
     * @param from the sender id, or the topic ("/topics/...") the message was sent to
     * @param data the message's data
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
