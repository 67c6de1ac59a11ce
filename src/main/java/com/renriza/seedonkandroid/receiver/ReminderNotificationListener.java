package com.renriza.seedonkandroid.receiver;

/**
 * Receives the reminder text that AlarmReceiver delivers while the app is in the foreground.
 */
public interface ReminderNotificationListener {

    public void onShowNotification(String reminderDescriptionStr);
}
