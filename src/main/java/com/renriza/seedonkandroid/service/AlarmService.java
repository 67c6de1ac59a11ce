/*
 * Handles a fired reminder alarm. When the intent's user matches the logged-in user, it opens
 * AlarmScreen with the alarm's extras and re-arms the alarms through AlarmManagerHelper; otherwise
 * it only makes the base call.
 */
package com.renriza.seedonkandroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.util.AlarmManagerHelper;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.view.AlarmScreen;

public class AlarmService extends Service {

    public static String TAG = AlarmService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String userName = "";
        if (intent != null) {
            userName = intent.getStringExtra(AlarmManagerHelper.EXTRA_USER);
        }
        if (userName.equals(Utils.getLoggedInUser(TendApplication.getAppContext()))) {
            Intent dialogIntent = new Intent(getBaseContext(), AlarmScreen.class);
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtras(intent);
            getApplication().startActivity(dialogIntent);
            // After Processing the reminder, we must set the reminders once
            // again
            AlarmManagerHelper.setAlarms(this);

            return super.onStartCommand(intent, flags, startId);
        } else {
            // Calls the base with a null intent and zero values, so no screen is shown and the
            // alarms are not re-armed.
            return super.onStartCommand(null, 0, 0);
        }
    }
}
