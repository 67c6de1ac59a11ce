/*
 * Edits one stored reminder (an AlarmModel) handed in through the intent's bundle, and writes each
 * change back to the database as it happens rather than on a single save. Time changes arrive
 * through the TimePicker listener, text is stored on the keyboard's action, back, the action bar
 * arrow and Done, and the enable flag is changed from EventBus CCEnableReminder events received
 * between onStart and onStop. Every write goes through AlarmDBHelper and is followed by
 * AlarmManagerHelper.setAlarms so the scheduled alarms match the stored rows, and each sets
 * RESULT_OK. The time, text, enable and delete paths all read or write mAlarmModel, which is only
 * set when the bundle carries a reminder.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.events.CCEnableReminder;
import com.renriza.seedonkandroid.model.AlarmModel;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;
import com.renriza.seedonkandroid.util.AlarmDBHelper;
import com.renriza.seedonkandroid.util.AlarmManagerHelper;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.view.EnableReminderToggle;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class ReminderEditActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, TimePicker.OnTimeChangedListener {
    private static final String TAG = ReminderEditActivity.class.getSimpleName();
    /**
     * Name of the Bundle extra in the launching intent; inside it the reminder is read as a
     * Parcelable under REMINDEREVENT_BUNDLE_KEY.
     */
    public static final String BUNDLE_KEY = "INTENT_BUNDLE_KEY";
    public static final String REMINDEREVENT_BUNDLE_KEY = "parcelable_reminder_edit_key";
    private TextView mEventTime, mTimeText;
    private TimePicker mTimePicker;
    private EditText mReminderDescpEdit;
    private TextView mReminderEnableFlagText;
    /**
     * Last time reported by the picker in 24-hour form (hour 0 to 23), copied into the reminder by
     * updateAlarmModelTime.
     */
    private int mHourOfDay, mMinute;
    private AlarmDBHelper dbHelper;
    /**
     * The reminder being edited; its id picks the database row for enable and delete, and the
     * whole object is written back by updateAlarmModelTime and updateAlarmModelText.
     */
    private AlarmModel mAlarmModel;
    private EnableReminderToggle mEnableReminderToggle;
    private final String SPACE = " ";
    private final String COLON = ":";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_edit);

            TextView reminderEditText = (TextView) findViewById(R.id.reminder_edit_txt_view);
            reminderEditText.setVisibility(View.VISIBLE);
            reminderEditText.setOnClickListener(this);

            mReminderEnableFlagText = (TextView) findViewById(R.id.reminder_enable_flag_txt);
            mEnableReminderToggle = (EnableReminderToggle) findViewById(R.id.enable_reminder_toggle);
            mTimePicker = (TimePicker) findViewById(R.id.reminder_time_picker);
            mTimeText = (TextView) findViewById(R.id.reminder_time_text);
            // Shows the picker's time: the current time, or the loaded reminder's once the picker is
            // set to it below. The reminder's time also goes into mEventTime.
            mTimeText.setText(updateDisplayTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute()));

            mReminderDescpEdit = (EditText) findViewById(R.id.log_text_edit);
            TextView
                    eventDescription =
                    (TextView) findViewById(R.id.log_text);
            mEventTime = (TextView) findViewById(R.id.log_time_text);
            mEventTime.setPadding(5, 10, 5, 15);
            mEventTime.setTextSize(20);
            Button deleteButton = (Button) findViewById(R.id.delete_btn);
            eventDescription.setVisibility(View.INVISIBLE);
            mReminderDescpEdit.setVisibility(View.VISIBLE);
            mEventTime.setOnClickListener(this);
            mReminderDescpEdit.setOnEditorActionListener(mEditTextActionListener);
            mReminderDescpEdit.setOnClickListener(this);
            mTimePicker.setOnTimeChangedListener(this);
            mTimePicker.setIs24HourView(false); // If true user must enter a valid hour in
            // the range 0-23. If false user can enter a value in the range 1-12 followed by a AM or PM tag.
            mTimePicker.setVisibility(View.GONE);
            dbHelper = new AlarmDBHelper(this);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.actionbar_tittle);
                View customActionBarView = actionBar.getCustomView();
                Typeface
                        textTypeface =
                        Typeface.createFromAsset(getAssets(),
                                "fonts/novocento/Synthview - Novecento sans wide Bold.otf");
                String titleStr = getString(R.string.reminder_edit_title);
                SpannableStringBuilder ss = new SpannableStringBuilder(titleStr);
                ss.setSpan(new TendTypefaceSpan("", textTypeface), 1, titleStr.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                LetterSpacingTextView
                        actionBarTitleText =
                        (LetterSpacingTextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
                actionBarTitleText.setText(ss.toString());
                actionBarTitleText.setSpacing(1);
                actionBarTitleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);
                TextView mActionBarBackView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
                mActionBarBackView.setOnClickListener(this);
            }

            // With no bundle, or no reminder in it, mAlarmModel stays null and the fields keep
            // their layout defaults.
            Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
            if (bundle != null) {
                mAlarmModel = bundle.getParcelable(REMINDEREVENT_BUNDLE_KEY);

                if (mAlarmModel != null) {
                    mEventTime.setText(Utils.convertTimeTo12Hours(mAlarmModel.timeHour, mAlarmModel.timeMinute));
                    // The picker starts at the reminder's time (without saving it again), so a change
                    // of the minute alone keeps the reminder's hour.
                    mTimePicker.setOnTimeChangedListener(null);
                    mTimePicker.setCurrentHour(mAlarmModel.timeHour);
                    mTimePicker.setCurrentMinute(mAlarmModel.timeMinute);
                    mTimePicker.setOnTimeChangedListener(this);
                    mTimeText.setText(updateDisplayTime(mAlarmModel.timeHour, mAlarmModel.timeMinute));
                    mReminderDescpEdit.setText(mAlarmModel.name);
                    // The toggle and the flag text both start from the stored isEnabled value.
                    mEnableReminderToggle.setStatus(mAlarmModel.isEnabled);
                    if (mAlarmModel.isEnabled) {
                        mReminderEnableFlagText.setText(R.string.reminder_enabled_flag);
                    } else {
                        mReminderEnableFlagText.setText(R.string.reminder_disabled_flag);
                    }
                }
            }

            deleteButton.setOnClickListener(this);
            // The private divider drawable is replaced only before Lollipop.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                changeDefaultTimePickerDividerColor();
            }

    }


    /**
     * Delivered by EventBus only while registered, from onStart to onStop. The mode is compared
     * ignoring case, and any mode other than ON_MODE or OFF_MODE changes nothing.
     */
    public void onEvent(CCEnableReminder event) {
        if (event.getMode().equalsIgnoreCase(EnableReminderToggle.ON_MODE)) {
            mReminderEnableFlagText.setText(R.string.reminder_enabled_flag);
            setAlarmEnabled(mAlarmModel.id, true);
            LogUtils.println(TAG, "Enable Reminder-ON");
        } else if (event.getMode().equalsIgnoreCase(EnableReminderToggle.OFF_MODE)) {
            mReminderEnableFlagText.setText(R.string.reminder_disabled_flag);
            setAlarmEnabled(mAlarmModel.id, false);
            LogUtils.println(TAG, "Disable Reminder-OFF");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Make sure we're registered to receive events
        EventBus.getDefault().register(this);
        LogUtils.println(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setAlarmEnabled keeps mAlarmModel.isEnabled current, so coming back to the screen shows
        // the last chosen state.
        if (mAlarmModel != null) {
            mEnableReminderToggle.setStatus(mAlarmModel.isEnabled);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Always unregister when an object no longer should be on the bus.
        EventBus.getDefault().unregister(this);
        // The picker is collapsed when the screen stops, so it is hidden on return until a time
        // view is tapped again.
        mTimePicker.setVisibility(View.INVISIBLE);

        //if the user has logged out, then just finish activity
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            // HomeActivity receives this result code when the user is no longer logged in.
            setResult(HomeActivity.FINISH_KICKOUT);
            finish();
        }
        LogUtils.println(TAG, "onStop");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reminder_edit, menu);
        // Clicks on an item's action view do not reach onOptionsItemSelected on their own; the
        // listener below forwards them by running the item's action, which lands in
        // onOptionsItemSelected with done_btn.
        final Menu m = menu;
        final MenuItem item = menu.findItem(R.id.done_btn);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.performIdentifierAction(item.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done_btn) {
            // Done stores the description before closing; the time was already stored when it
            // changed.
            updateAlarmModelText();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mReminderEnableFlagText.setText(R.string.reminder_enabled_flag);
        } else {
            mReminderEnableFlagText.setText(R.string.reminder_disabled_flag);
        }
        // Stores the new flag and reschedules, just as the EventBus path does.
        setAlarmEnabled(mAlarmModel.id, isChecked);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_arrow:
                updateAlarmModelText();
                finish();
                break;
            case R.id.delete_btn:
                deleteBtnPressed();
                break;
            case R.id.clock_icon:
                showTimePicker();
                break;
            case R.id.reminder_time_text:
                showTimePicker();
                break;
            case R.id.log_time_text:
                showTimePicker();
                break;
            case R.id.reminder_edit_txt_view:
                showTimePicker();
                break;
            case R.id.log_text_edit:
                showSoftKeyBoard();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard, removes the row and reschedules, then closes with RESULT_OK.
     */
    private void deleteBtnPressed() {
        hideKeyboard(mReminderDescpEdit);
        deleteAlarm(mAlarmModel.id);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void updateToServerSide() {
        Log.d(getClass().getSimpleName(), "In updateToServerSide method");
    }

    @Override
    public void onBackPressed() {
        // Text typed without the keyboard's action is written as the user leaves.
        updateAlarmModelText();
        super.onBackPressed();
    }

    /**
     * Copies the picker's last values into the reminder, marks it weekly, updates its row and
     * re-runs scheduling for the stored alarms. Called on each picker change, so scrolling through
     * several values writes several times.
     */
    public void updateAlarmModelTime() {
        mAlarmModel.timeHour = mHourOfDay;
        mAlarmModel.timeMinute = mMinute;
        mAlarmModel.repeatWeekly = true;
        dbHelper.updateAlarm(mAlarmModel);
        AlarmManagerHelper.setAlarms(this);
        setResult(Activity.RESULT_OK);
    }


    /**
     * Stores the current description text with the same weekly flag, row update and rescheduling
     * as the time path.
     */
    public void updateAlarmModelText() {
        mAlarmModel.name = mReminderDescpEdit.getText().toString();
        mAlarmModel.repeatWeekly = true;
        dbHelper.updateAlarm(mAlarmModel);
        AlarmManagerHelper.setAlarms(this);
        setResult(Activity.RESULT_OK);
    }


    /**
     * Set an alarm enabled flag, in the database and in the reminder this screen holds, which the
     * later time and text changes write back.
     *
     * @param id
     */
    public void setAlarmEnabled(long id, boolean isEnabled) {
        AlarmManagerHelper.cancelAlarms(this);
        // The row is re-read by id and only its flag is changed before it is written. mAlarmModel
        // gets the same flag, so a later updateAlarm of that object does not write back the old
        // value.
        AlarmModel model = dbHelper.getAlarm(id);
        model.isEnabled = isEnabled;
        mAlarmModel.isEnabled = isEnabled;
        dbHelper.updateAlarm(model);
        AlarmManagerHelper.setAlarms(this);
        setResult(Activity.RESULT_OK);
    }

    /**
     * Delete an alarm.
     *
     * @param id
     */
    public void deleteAlarm(long id) {
        LogUtils.println(TAG, "deleted");
        // Order: scheduled alarms are cancelled while the row still exists, the row is deleted,
        // then the remaining rows are scheduled again.
        AlarmManagerHelper.cancelAlarms(this);
        dbHelper.deleteAlarm(id);
        AlarmManagerHelper.setAlarms(this);
        setResult(Activity.RESULT_OK);
    }


    private void changeDefaultTimePickerDividerColor() {
        int hour_numberpicker_id;
        int minute_numberpicker_id;
        int ampm_numberpicker_id;
        Resources system = Resources.getSystem();
        // Looks up the framework's ids for the hour, minute and AM/PM pickers inside TimePicker;
        // getIdentifier returns 0 when a name is not found.
        hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        ampm_numberpicker_id = system.getIdentifier("amPm", "id", "android");

        system.getIdentifier("mSelectionDivider", "id", "android");

        NumberPicker hour_numberpicker = (NumberPicker) mTimePicker.findViewById(hour_numberpicker_id);
        NumberPicker minute_numberpicker = (NumberPicker) mTimePicker.findViewById(minute_numberpicker_id);
        NumberPicker ampm_numberpicker = (NumberPicker) mTimePicker.findViewById(ampm_numberpicker_id);
        setDividerColor(hour_numberpicker);
        setDividerColor(minute_numberpicker);
        setDividerColor(ampm_numberpicker);

    }

    /**
     * Swaps the selection divider drawable of one NumberPicker for
     * R.drawable.timpicker_divider_bg.
     */
    private void setDividerColor(NumberPicker picker) {

        // Replaces the private selection divider drawable through reflection
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            picker.getChildAt(i);
            // Scans NumberPicker's own declared fields by name and stops at the first
            // "mSelectionDivider"; if no such field exists the picker is left unchanged.
            Field[] f = NumberPicker.class.getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mSelectionDivider")) {
                    field.setAccessible(true);
                    try {
                        Drawable timpickerdivider = getResources().getDrawable(R.drawable.timpicker_divider_bg);
                        field.set(picker, timpickerdivider);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }


    // Called when the user changes the time.
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Log.d(TAG, hourOfDay + "");
        Log.d(TAG, minute + "");
        Log.d(getClass().getSimpleName(), "Hour Value :" + view.getCurrentHour());
        Log.d(getClass().getSimpleName(), "Minute Value: " + view.getCurrentMinute());
        mHourOfDay = hourOfDay;
        mMinute = minute;
        mEventTime.setText(updateDisplayTime(hourOfDay, minute));
        mTimeText.setText(updateDisplayTime(hourOfDay, minute));
        updateAlarmModelTime();
    }

    /**
     * Formats a 24-hour time as "hh :mm AM/PM". For example, 0 gives "12 :00 AM", 12 gives "12 :00
     * PM", and 13 with minute 7 gives "01 :07 PM". Hours 1 to 11 are kept as AM.
     */
    private String updateDisplayTime(int hourOfDay, int minute) {
        String am_pm_val = " AM";
        Log.d(TAG, "Before Subtraction=========>" + hourOfDay);
        if (hourOfDay >= 12) {
            if (hourOfDay == 12) {
                am_pm_val = " PM";
            } else {
                hourOfDay = hourOfDay - 12;
                am_pm_val = " PM";
                Log.d(TAG, "After Subtraction======>" + hourOfDay);
            }
        } else {
            if (hourOfDay == 0) {
                hourOfDay = hourOfDay + 12;
            }
            am_pm_val = " AM";
        }
        return addPading(hourOfDay) + SPACE + COLON + addPading(minute) + am_pm_val;
    }

    /**
     * Pads to two digits: 7 gives "07", 10 and above are unchanged.
     */
    private String addPading(int value) {
        String newValue = null;
        if (value >= 10) {
            newValue = String.valueOf(value);
        } else {
            newValue = "0" + String.valueOf(value);
        }
        return newValue;
    }


    /**
     * Reacts to any editor action id: it stores the text, hides the picker and the keyboard, and
     * returns true so the action is consumed.
     */
    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView typedText, int actionId, KeyEvent event) {
            updateAlarmModelText();
            mTimePicker.setVisibility(View.GONE);
            hideKeyboard(mReminderDescpEdit);
            LogUtils.println(TAG, "Alarm Model Updated");
            return true;
        }
    };

    /**
     * Does not open the keyboard itself; it only hides the time picker if it is showing.
     */
    public void showSoftKeyBoard() {
        if (mTimePicker.getVisibility() == View.VISIBLE) {
            mTimePicker.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Hides the keyboard first, then shows the picker if it is INVISIBLE or GONE; a visible picker
     * stays as it is.
     */
    public void showTimePicker() {
        hideKeyboard(mReminderDescpEdit);
        if (mTimePicker.getVisibility() == View.INVISIBLE || mTimePicker.getVisibility() == View.GONE) {
            mTimePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard through the window token of the given view, with no flags.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
