/*
 * Receives reminder broadcasts and routes the reminder text by app state. While
 * ApplicationCallBackHandler reports the app in the foreground, the text goes to the single static
 * ReminderNotificationListener; otherwise it becomes a system notification that opens
 * HomeActivity. Listeners register and unregister through static methods, so every receiver
 * instance the system creates sees the same listener.
 */
package com.renriza.seedonkandroid.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.application.ApplicationCallBackHandler;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A fixed notification id, so each new reminder notification replaces the previous one instead
     * of stacking.
     */
    private final int id = 1;

    /**
     * Static so it outlives individual receiver instances; a later registration replaces an
     * earlier one.
     */
    public static ReminderNotificationListener mListener = null;

    public static void registerResultListener(ReminderNotificationListener listener) {
        mListener = listener;
    }

    public static void unregisterResultListener() {
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(this.getClass().getSimpleName(), "In onReceive Method");
        String reminderStr = intent.getStringExtra(context.getResources().getString(R.string.reminder_notification_intent));
        Log.d(this.getClass().getSimpleName(), reminderStr);
        if (ApplicationCallBackHandler.get().isForeground()) {
            Log.d(this.getClass().getSimpleName(), "In ApplicationCallBackHandler condition is true");
            // When the app is in the foreground and no listener is registered, the reminder is
            // neither shown nor posted.
            if (mListener != null) {
                mListener.onShowNotification(reminderStr);
            }
        } else {
            showReminderNotification(context, reminderStr);
        }
    }

    private void showReminderNotification(Context context, String reminderDescp) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses request code 0 and no flags; tapping the notification opens HomeActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.tend_launcher)
                        .setContentTitle("Tend").setSound(defaultSoundUri)
                        .setContentText(reminderDescp).setContentIntent(contentIntent)
                        .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }
}
