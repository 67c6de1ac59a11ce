/*
 * Lets the logged-in user type a reminder text, pick a time of day and save it as an alarm that
 * repeats daily, with that user's stored alarms listed underneath. The time picker's 24-hour
 * values are kept in mHourOfDay and mMinute and shown as a 12-hour label. Pressing Done on the
 * keyboard passes them to saveReminder, which writes to AlarmDBHelper, reschedules through
 * AlarmManagerHelper and reloads AlarmListAdapter. Unsent text is kept as a draft in
 * SharedPrefsHelper when the field loses focus. Tapping a listed alarm opens ReminderEditActivity
 * for result, and alarm notifications from AlarmReceiver are shown as dialogs only between
 * onResume and onPause.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.activity.ReminderEditActivity;
import com.renriza.seedonkandroid.adapter.AlarmListAdapter;
import com.renriza.seedonkandroid.adapter.ReminderAdapter;
import com.renriza.seedonkandroid.model.AlarmModel;
import com.renriza.seedonkandroid.model.ReminderEvent;
import com.renriza.seedonkandroid.receiver.AlarmReceiver;
import com.renriza.seedonkandroid.receiver.ReminderNotificationListener;
import com.renriza.seedonkandroid.util.AlarmDBHelper;
import com.renriza.seedonkandroid.util.AlarmManagerHelper;
import com.renriza.seedonkandroid.util.ReminderUtil;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ReminderFragment extends Fragment implements TimePicker.OnTimeChangedListener, View.OnTouchListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private final String TAG                       = "ReminderFragment";
    /**
     * Request code passed to startActivityForResult in onItemClick and matched again in
     * onActivityResult.
     */
    public final static int REMINDER_EDIT_REQUEST = 1;

    private EditText mEditText;
    private TimePicker mTimePicker;
    private TextView mTimeText, mClockIconText;

    /**
     * Last time chosen in the picker, in 24-hour form (hour 0-23); these values, not the label
     * text, are what saveReminder stores.
     */
    private int mHourOfDay;
    private int mMinute;

    private final String SPACE = " ";
    private final String COLON = ":";
    private ListView mReminderListView;

    private AlarmDBHelper dbHelper;
    private AlarmListAdapter mAdapter;
    private ReminderAdapter mReminderAdapter;
    public static final String EVENT_LIST_INDEX = "event_list_index";
    /**
     * Position of the last tapped list row, or -1 when no row was tapped; it is written to
     * instance state only when it is not -1.
     */
    private int mArrayListPos = -1;
    private ArrayList<ReminderEvent> mEventArrayList;

    public ReminderFragment() {
    }

    public static ReminderFragment newInstance() {

        ReminderFragment fragment = new ReminderFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_reminder, container, false);
        mTimePicker = (TimePicker) rootView.findViewById(R.id.reminder_time_picker);
        mTimePicker.setVisibility(View.VISIBLE);
        mTimeText = (TextView) rootView.findViewById(R.id.reminder_time_text);
        mReminderListView = (ListView) rootView.findViewById(R.id.reminder_listview);
        View emptyView = rootView.findViewById(android.R.id.empty);
        // The android.R.id.empty view is shown by the ListView in place of rows whenever the
        // adapter has no alarms.
        mReminderListView.setEmptyView(emptyView);
        mEditText = (EditText) rootView.findViewById(R.id.log_edit);
        mClockIconText = (TextView) rootView.findViewById(R.id.clock_icon);
        // Divider styling by reflection is only attempted below Lollipop; on newer versions the
        // picker is drawn as the platform styles it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        changeDefaultTimePickerDividerColor();

        Log.d(TAG, "In On onCreateView method***************");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "In On Resume method");
        AlarmReceiver.registerResultListener(mReminderNotificationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        AlarmReceiver.unregisterResultListener();
    }

    private void changeDefaultTimePickerDividerColor() {

        // Looks up the ids of the platform's own hour, minute and AM/PM NumberPickers inside the
        // TimePicker layout, then restyles each one.
        Resources system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        int ampm_numberpicker_id = system.getIdentifier("amPm", "id", "android");
        int divider_id = system.getIdentifier("mSelectionDivider", "id", "android");

        NumberPicker hour_numberpicker = (NumberPicker) mTimePicker.findViewById(hour_numberpicker_id);
        NumberPicker minute_numberpicker = (NumberPicker) mTimePicker.findViewById(minute_numberpicker_id);
        NumberPicker ampm_numberpicker = (NumberPicker) mTimePicker.findViewById(ampm_numberpicker_id);

        setDividerColor(hour_numberpicker);
        setDividerColor(minute_numberpicker);
        setDividerColor(ampm_numberpicker);

    }

    /**
     * Replaces the private mSelectionDivider drawable of the given picker by reflection, finding
     * the field by scanning NumberPicker's declared fields. The assignment is repeated once per
     * child view of the picker. An IllegalAccessException is only printed, and the old divider
     * stays.
     */
    private void setDividerColor(NumberPicker numberPicker) {
        int numberOfChildren = numberPicker.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            View child = numberPicker.getChildAt(i);
            Field[] fields = NumberPicker.class.getDeclaredFields();

            for (Field field : fields) {
                if (field.getName().equals("mSelectionDivider")) {
                    field.setAccessible(true);
                    try {
                        field.set(numberPicker, getResources().getDrawable(R.drawable.timpicker_divider_bg));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;

                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHourOfDay = mTimePicker.getCurrentHour();
        mMinute = mTimePicker.getCurrentMinute();

        // TimePicker.OnTimeChangeListener should only be registered after getting all the required variables
        mTimePicker.setOnTimeChangedListener(this);
        // The picker shows AM/PM, but onTimeChanged still delivers hours 0-23.
        mTimePicker.setIs24HourView(false);

        // Pan mode moves the window instead of resizing it, so the keyboard does not squeeze the
        // list and picker layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mEventArrayList = new ArrayList<ReminderEvent>();
        dbHelper = new AlarmDBHelper(getActivity());
        // The list shows only alarms stored for the logged-in user. It is fetched once here and
        // refreshed after each save or successful edit.
        mAdapter = new AlarmListAdapter(getActivity(), dbHelper.getAlarmsByUser(Utils.getLoggedInUser(getActivity())));
        mReminderListView.setAdapter(mAdapter);
        mReminderListView.setOnItemClickListener(this);

        mEditText.setOnEditorActionListener(mEditTextActionListener);
        mEditText.setOnClickListener(this);
        // setting on focus change for saving edit text's value
        mEditText.setOnFocusChangeListener(mViewFocusChangeListener);
        // The label is built from the picker's current time; for example, 14:05 shows as "02 :05
        // PM".
        mTimeText.setText(updateDisplayTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute()));

        // A draft left by the focus listener is restored, with the cursor placed after its last
        // character.
        if (SharedPrefsHelper.getNotepadReminderEditText(getActivity()) != null) {
            String savedText = SharedPrefsHelper.getNotepadReminderEditText(getActivity());
            mEditText.setText(savedText);
            mEditText.setSelection(savedText.length());

        }
        mTimeText.setOnClickListener(this);
        mClockIconText.setOnClickListener(this);
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent, and onSaveInstanceState writes the
            // key only after a row was tapped.
            mArrayListPos = savedInstanceState.getInt(EVENT_LIST_INDEX);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        Log.d(TAG, hourOfDay + "");
        Log.d(TAG, minute + "");

        Log.d(getClass().getSimpleName(), "Hour Value :" + view.getCurrentHour());
        Log.d(getClass().getSimpleName(), "Minute Value: " + view.getCurrentMinute());

        // Keeps both fields in step with the picker so that Done saves the time currently shown.
        mHourOfDay = hourOfDay;
        mMinute = minute;
        mTimeText.setText(updateDisplayTime(hourOfDay, minute));
    }

    /**
     * Zero-pads to two digits: 7 gives "07", 10 gives "10".
     */
    private String addPading(int i) {

        return (i >= 10) ? String.valueOf(i) : "0" + String.valueOf(i);
    }

    /**
     * Converts a 24-hour time to a 12-hour label: 0:05 gives "12 :05 AM", 12:30 gives "12 :30 PM",
     * 15:07 gives "03 :07 PM". Hour 12 keeps its value and hour 0 becomes 12, since a 12-hour
     * clock has no zero hour.
     */
    private String updateDisplayTime(int hourOfDay, int mins) {

        String am_pm_val = " AM";

        Log.d(TAG, "Before Subtraction=========>" + hourOfDay);

        if (hourOfDay >= 12) {

            hourOfDay = (hourOfDay == 12) ? hourOfDay : hourOfDay - 12;
            am_pm_val = " PM";

            Log.d(TAG, "After Subtraction======>" + hourOfDay);

        } else {
            hourOfDay = (hourOfDay == 0) ? 12 : hourOfDay;
        }

        return addPading(hourOfDay) + " :" + addPading(mins) + am_pm_val;
    }

    private void addReminderInList(String entry) {
        if (!TextUtils.isEmpty(entry)) {

            ReminderEvent reminderEvent = new ReminderEvent();
            reminderEvent.setEventDescription(entry);

            reminderEvent.setEventTime(mTimeText.getText().toString());
            mEventArrayList.add(reminderEvent);
            mReminderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the soft keyboard using the window token of the given view, so that view must be
     * attached to a window.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Saves the field's text as a draft each time it loses focus, so onActivityCreated can restore
     * it when the view is built again. It is attached only to mEditText, so the cast of v holds.
     */
    private View.OnFocusChangeListener mViewFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {
                mEditText = (EditText) v;
                String input = mEditText.getText().toString();
                SharedPrefsHelper.setNotepadReminderEditText(getActivity(), input);
            }
        }
    };

    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView typedText, int actionId, KeyEvent event) {

            Log.d(getClass().getSimpleName(), "Action ID======================>" + actionId);
            Log.d(getClass().getSimpleName(), "DONE ID =======================>" + EditorInfo.IME_ACTION_DONE);
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                // Saves the 24-hour values from the picker, not the displayed label. Empty text is
                // refused: nothing is stored or scheduled.
                if (!TextUtils.isEmpty(typedText.getText())) {
                    saveReminder(typedText, mHourOfDay, mMinute);
                }

                // Runs whether or not anything was saved: the field and its stored draft are
                // cleared, and the keyboard and picker are hidden. Returning true marks the action
                // as handled, while other action ids return false and get the default handling.
                mEditText.setText("");
                SharedPrefsHelper.clearNotepadReminderSavedText(getActivity());
                hideKeyboard(mEditText);
                mTimePicker.setVisibility(View.GONE);
                return true;
            }

            return false;
        }
    };

    /**
     * Builds an enabled AlarmModel for the logged-in user from the 24-hour hour and minute and the
     * typed text, set to repeat on all seven days. Alarms are cancelled before the database write
     * and set again after it, so scheduling is redone over the stored alarms including this one.
     * The choice between create and update rests on the model's id, which this method never sets.
     * Finally the list is reloaded from the database.
     */
    public void saveReminder(TextView typedText, int hour, int mins) {
        LogUtils.println(TAG, " hour: " + hour + " Mins "+ mins);
        AlarmModel alarmDetails = new AlarmModel();
        alarmDetails.userName = Utils.getLoggedInUser(getActivity());
        alarmDetails.timeMinute = mins;
        alarmDetails.timeHour = hour;
        alarmDetails.name = typedText.getText().toString();
        alarmDetails.isEnabled = true;
        updateAlarmModel(alarmDetails);
        AlarmManagerHelper.cancelAlarms(getActivity());
        if (alarmDetails.id < 0L) {
            dbHelper.createAlarm(alarmDetails);
        } else {
            dbHelper.updateAlarm(alarmDetails);
        }
        AlarmManagerHelper.setAlarms(getActivity());
        mAdapter.setAlarms(dbHelper.getAlarmsByUser(Utils.getLoggedInUser(getActivity())));
        mAdapter.notifyDataSetChanged();

    }

    // Repeat the reminder on every day of the week
    private void updateAlarmModel(AlarmModel alarmDetails) {
        alarmDetails.setRepeatingDay(0, true);
        alarmDetails.setRepeatingDay(1, true);
        alarmDetails.setRepeatingDay(2, true);
        alarmDetails.setRepeatingDay(3, true);
        alarmDetails.setRepeatingDay(4, true);
        alarmDetails.setRepeatingDay(5, true);
        alarmDetails.setRepeatingDay(6, true);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard and consumes every touch on the view it is attached to, so the touch
        // goes no further.
        hideKeyboard(v);

        return true;
    }

    @Override
    public void onClick(View v) {
        // The clock icon, the time label and the text field all toggle the picker.
        switch (v.getId()) {

            case R.id.clock_icon:
                enableDisableTimePicker();
                break;

            case R.id.reminder_time_text:
                enableDisableTimePicker();
                break;

            case R.id.log_edit:
                enableDisableTimePicker();
                break;
        }
    }

    /**
     * Shows the picker if it is hidden and hides it if it is shown; when showing, the keyboard is
     * closed so it does not cover the picker.
     */
    public void enableDisableTimePicker() {
        if (mTimePicker.getVisibility() == View.VISIBLE) {
            mTimePicker.setVisibility(View.GONE);
        } else {
            mTimePicker.setVisibility(View.VISIBLE);
            hideKeyboard(mEditText);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the session has ended, the host is closed with HomeActivity.FINISH_KICKOUT so its
        // caller can react to the logout.
        if(!AuthenticationManager.getInstance().isLoggedIn()){
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // The row's AlarmModel is passed as a Parcelable inside a nested Bundle under
        // ReminderEditActivity.BUNDLE_KEY, so ReminderEditActivity must unpack it with the same
        // two keys.
        AlarmModel alarmModel = (AlarmModel) parent.getItemAtPosition(i);
        if (alarmModel != null) {
            mArrayListPos = i;
            Intent editIntent = new Intent(getActivity(), ReminderEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ReminderEditActivity.REMINDEREVENT_BUNDLE_KEY, alarmModel);
            editIntent.putExtra(ReminderEditActivity.BUNDLE_KEY, bundle);
            startActivityForResult(editIntent, REMINDER_EDIT_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "In On Activity result method");
        // After a successful edit, the list is reloaded from the database rather than patched. A
        // kickout result from any request is passed up and the host finishes, so a logout travels
        // back through nested activities.
        if (requestCode == REMINDER_EDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            mAdapter.setAlarms(dbHelper.getAlarmsByUser(Utils.getLoggedInUser(getActivity())));
            mAdapter.notifyDataSetChanged();
        } else if (resultCode == HomeActivity.FINISH_KICKOUT) {
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mArrayListPos != -1) {
            outState.putInt(EVENT_LIST_INDEX, mArrayListPos);
        }
    }


    /**
     * Registered in onResume and unregistered in onPause, so getActivity() is attached whenever
     * this fires. The dialog is posted with runOnUiThread because the calling thread is not fixed
     * here, and dialogs must be shown on the UI thread.
     */
    private ReminderNotificationListener mReminderNotificationListener = new ReminderNotificationListener() {
        @Override
        public void onShowNotification(final String discp) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReminderUtil.displayReminderDialog(getActivity(), discp);
                }
            });
        }
    };


}
