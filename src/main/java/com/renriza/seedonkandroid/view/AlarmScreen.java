package com.renriza.seedonkandroid.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;

/**
 * Full screen shown when a reminder fires (started by AlarmService with the alarm's extras): the
 * reminder's text, read under the R.string.reminder_notification_intent key, and a dismiss
 * button. It shows over the lock screen and turns the screen on.
 */
public class AlarmScreen extends Activity implements View.OnClickListener {

    private static final String TAG = AlarmScreen.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOverLockScreen();
        setContentView(R.layout.activity_alarm_screen);

        String reminderText = getIntent().getStringExtra(getString(R.string.reminder_notification_intent));
        LogUtils.println(TAG, "Reminder: " + reminderText);

        TextView reminderTextView = (TextView) findViewById(R.id.alarm_screen_text);
        reminderTextView.setText(reminderText);
        Button dismissButton = (Button) findViewById(R.id.alarm_screen_dismiss_button);
        dismissButton.setOnClickListener(this);
    }

    private void showOverLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alarm_screen_dismiss_button) {
            finish();
        }
    }
}
