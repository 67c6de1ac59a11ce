package com.renriza.seedonkandroid.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.renriza.mobilesdk.LogUtils;

/**
 * Receives the push messages for this phone and hands their text (data "message") to the screen
 * that shows the in-app banner, through the local broadcast "gcm-message" with the extra "message"
 * that HomeActivity and CameraControlsActivity listen for.
 */
public class TendGcmListenerService extends GcmListenerService {

    private static final String TAG = TendGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        LogUtils.println(TAG, "Push message from " + from + ": " + message);

        Intent intent = new Intent("gcm-message");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
