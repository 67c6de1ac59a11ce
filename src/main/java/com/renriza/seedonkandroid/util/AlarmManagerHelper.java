package com.renriza.seedonkandroid.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.model.AlarmModel;
import com.renriza.seedonkandroid.receiver.AlarmReceiver;
import com.renriza.seedonkandroid.service.AlarmService;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules the stored reminders (AlarmDBHelper) with AlarmManager. Each enabled reminder of the
 * logged-in user gets one exact, one-shot alarm per day of the week it is set for, at the next
 * occurrence of its time on that day, so the coming seven days are covered. Each alarm goes off
 * twice, with the reminder's text under the R.string.reminder_notification_intent key and its
 * owner under "user": as a broadcast to AlarmReceiver (the dialog or the notification) and as a
 * start of AlarmService (AlarmScreen, then setAlarms again, which keeps the reminder firing).
 * Callers reschedule by calling setAlarms again after a reminder changes.
 */
public class AlarmManagerHelper {

    private static final String TAG = AlarmManagerHelper.class.getSimpleName();

    public static final String EXTRA_USER = "user";
    public static final String EXTRA_ALARM_ID = "id";

    /**
     * Schedules every enabled reminder of the logged-in user. A reminder already scheduled gets
     * its alarms replaced, since they are keyed by reminder id and day.
     */
    public static void setAlarms(Context context) {
        String user = Utils.getLoggedInUser(context);
        if (user == null || user.isEmpty()) {
            LogUtils.println(TAG, "setAlarms: nobody is logged in");
            return;
        }
        List<AlarmModel> alarms = new AlarmDBHelper(context).getAlarmsByUser(user);
        if (alarms == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar now = Calendar.getInstance();
        for (AlarmModel alarm : alarms) {
            if (!alarm.isEnabled) {
                continue;
            }
            for (int day = 0; day < AlarmModel.DAYS_IN_WEEK; day++) {
                if (!alarm.getRepeatingDay(day)) {
                    continue;
                }
                long triggerAt = nextOccurrence(now, day, alarm.timeHour, alarm.timeMinute);
                scheduleExact(alarmManager, triggerAt, createPendingIntent(context, alarm, day, PendingIntent.FLAG_UPDATE_CURRENT, false));
                scheduleExact(alarmManager, triggerAt, createPendingIntent(context, alarm, day, PendingIntent.FLAG_UPDATE_CURRENT, true));
                LogUtils.println(TAG, "Reminder " + alarm.id + " (" + alarm.name + ") day " + day + " at " + triggerAt);
            }
        }
    }

    /**
     * Cancels the alarms of every stored reminder, whatever its user or state, so that reminders
     * about to be disabled or deleted, and those of a previous user, stop firing. Call it before
     * changing the database, while the rows to cancel are still there.
     */
    public static void cancelAlarms(Context context) {
        List<AlarmModel> alarms = new AlarmDBHelper(context).getAlarms();
        if (alarms == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (AlarmModel alarm : alarms) {
            for (int day = 0; day < AlarmModel.DAYS_IN_WEEK; day++) {
                for (boolean toService : new boolean[] { false, true }) {
                    PendingIntent pendingIntent = createPendingIntent(context, alarm, day, PendingIntent.FLAG_NO_CREATE, toService);
                    if (pendingIntent != null) {
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();
                    }
                }
            }
        }
    }

    /**
     * One PendingIntent per reminder, day and target; the request code tells the days apart
     * (extras do not).
     *
     * @param flag FLAG_UPDATE_CURRENT to create or refresh it, FLAG_NO_CREATE to only look it up
     * @param toService true for the start of AlarmService, false for the broadcast to AlarmReceiver
     */
    private static PendingIntent createPendingIntent(Context context, AlarmModel alarm, int day, int flag, boolean toService) {
        Intent intent = new Intent(context, toService ? AlarmService.class : AlarmReceiver.class);
        intent.putExtra(context.getString(R.string.reminder_notification_intent), alarm.name == null ? "" : alarm.name);
        intent.putExtra(EXTRA_USER, alarm.userName);
        intent.putExtra(EXTRA_ALARM_ID, alarm.id);
        int requestCode = (int) (alarm.id * AlarmModel.DAYS_IN_WEEK + day);
        int flags = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return toService ? PendingIntent.getService(context, requestCode, intent, flags)
                : PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Exact where the platform allows it; since Android 12 exact alarms need the user's grant,
     * without which the alarm is set inexact.
     */
    private static void scheduleExact(AlarmManager alarmManager, long triggerAt, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * @param day 0 (Sunday) to 6 (Saturday)
     * @return the next time, after now, that falls on that day at hour:minute
     */
    private static long nextOccurrence(Calendar now, int day, int hour, int minute) {
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        int daysAhead = (day - today + AlarmModel.DAYS_IN_WEEK) % AlarmModel.DAYS_IN_WEEK;
        if (daysAhead == 0 && !next.after(now)) {
            daysAhead = AlarmModel.DAYS_IN_WEEK;
        }
        next.add(Calendar.DAY_OF_YEAR, daysAhead);
        return next.getTimeInMillis();
    }
}
