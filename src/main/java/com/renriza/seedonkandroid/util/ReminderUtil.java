package com.renriza.seedonkandroid.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;

/**
 * Shows a due reminder while the app is in the foreground (the background case is a system
 * notification posted by AlarmReceiver).
 */
public class ReminderUtil {

    private static final String TAG = ReminderUtil.class.getSimpleName();

    /**
     * Shows the reminder's text in a dialog with an OK button. Nothing is shown when the activity
     * is gone or finishing. Call on the UI thread.
     */
    public static void displayReminderDialog(Activity activity, String reminderText) {
        if (activity == null || activity.isFinishing()) {
            LogUtils.println(TAG, "No activity to show the reminder in: " + reminderText);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(reminderText)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
