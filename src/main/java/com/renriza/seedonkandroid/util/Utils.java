package com.renriza.seedonkandroid.util;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renriza.mobilesdk.Event;
import com.renriza.mobilesdk.ISO8601DateFormat;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.ProgressDialogFragment;
import com.renriza.seedonkandroid.fragment.SplashDialogFragment;
import com.renriza.seedonkandroid.setup.CameraResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public abstract class Utils {
    public final static String PRIVACY_POLICY_URL = "http://www.appsite.example/privacy_mobile?hideLink=true";
    public final static String TOS_URL = "http://www.appsite.example/terms?hideLink=true";
    public final static String ABOUT_URL = "http://www.appsite.example/about?hideLink=true\n";
    public static final int TIMER_COUTDOWN_INTERVAL = 1000;
    public final static String BUY_THE_DEVICE_URL = "http://shop.example";

    public static final int NIGHTLIGHT_TIMER = 0;
    public static final int WHITENOISE_TIMER = 1;
    public static final int MIN_PASSWORD_LEN = 6;


    public static String getLoggedInUser(Context context){
        String loggedInUserName = RenrizaAccountManager.getInstance().getUsername();
        // Falls back to the stored user name only when the account manager gives exactly "", not
        // whitespace; if both are empty, "" is returned.
        if(loggedInUserName.equals("")){
            if(SharedPrefsHelper.getCurrentUserName(context) != null && !SharedPrefsHelper.getCurrentUserName(context).equals("")){
                loggedInUserName = SharedPrefsHelper.getCurrentUserName(context);
            }
        }
        return loggedInUserName;
    }


    /**
     * Determines if the given string is null, empty or only whitespace.
     *
     * @param target The string to check.
     * @return Whether the string is null or empty after trimming.
     */
    public static boolean isEmpty(final String target) {
        // Whitespace-only strings count as empty, so "   " is treated like null.
        return (target == null) ? true : TextUtils.isEmpty(target.trim());
    }

    /**
     * Determines if the given string is valid or not (The string is not null, empty string and isnt
     * of a certain no. of characters long.
     *
     * @param password The string to check.
     * @return FALSE if the password length is less than min required value (MIN_PASSWORD_LEN = 6)
     */
    public static boolean isValidPassword(final String password) {
        // Length is measured after trimming: "abcdef " passes, "  abc  " fails.
        return !isEmpty(password) && password.trim().length() >= MIN_PASSWORD_LEN;
    }


    /**
     * Check against the login input fields for validity
     */
    public static boolean hasValidLoginInput(String email, String password) {
        // The email only has to be non-blank here; its format is checked by isEmailValid.
        return !isEmpty(email) && ((isValidPassword(password)));
    }

    /**
     * Check the camera name input field for validity
     */
    public static boolean hasValidCamNameInput(String cameraName) {
        return !isEmpty(cameraName);
    }


    /*
     * Method to validate email entered against general pattern
     */
    public static boolean isEmailValid(String emaiStr) {
        // TextUtils.isEmpty does not trim, so whitespace-only input reaches the matcher, which
        // rejects it.
        if (TextUtils.isEmpty(emaiStr)) {
            return false;
        }

        Matcher matcher = android.util.Patterns.EMAIL_ADDRESS.matcher(emaiStr);
        return matcher.matches();
    }

    public static boolean isEqual(String compString1, String compString2) {
        return TextUtils.equals(compString1, compString2);
    }

    public static void addStatusBarHeightToViewPadding(View view, Context context){
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is not found, leaving the height at
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * gets current day as a Date obj
     *
     * @return current day as Date obj
     */
    public static Date getCurrentDay() {
        final Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    /**
     * Gets the previous day to the ISO 8601 String date given.
     *
     * @param dayString Today's day as an ISO 8601 String
     * @return YESTERDAY's day as Date obj
     */
    public static Date getPreviousDay(String dayString) {
        Date todayDate;
        Date previousDate = null;

        if (!TextUtils.isEmpty(dayString)) {
            todayDate = ISO8601DateFormat.parse(dayString);
            // Calendar.DATE rolls across month and year boundaries, so the first of a month yields
            // the last day of the previous month. The calendar uses the default time zone.
            final Calendar c = Calendar.getInstance();
            c.setTime(todayDate);
            c.add(Calendar.DATE, -1);
            previousDate = c.getTime();
        }
        return previousDate;
    }

    /**
     * Gets the next day to the ISO 8601 String date given.
     *
     * @param dayString Today's day as an ISO 8601 String
     * @return TOMORROW's day as Date obj
     */
    public static Date getNextDay(String dayString) {
        Date todayDate;
        Date nextDate = null;

        if (!TextUtils.isEmpty(dayString)) {
            todayDate = ISO8601DateFormat.parse(dayString);
            // Calendar.DATE rolls forward across month and year boundaries, in the default time
            // zone.
            final Calendar c = Calendar.getInstance();
            c.setTime(todayDate);
            c.add(Calendar.DATE, 1);
            nextDate = c.getTime();
        }
        return nextDate;
    }

    /**
     * Parse a date in string with our pattern "EEEE, MMMM dd" (ex. Friday, October 09)
     * @param dateString The string date to be parsed
     * @return The date or null (if input is incorrect)
     */
    public static Date parseDate(String dateString){
        // The pattern has no year, so the parsed Date falls in 1970; a formatDate/parseDate round
        // trip keeps only the day, month and weekday. Names must match the device locale, or null
        // is returned.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        Date d = null;
        try {
            d = format.parse(dateString);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return d;
    }

    /**
     * Format a date in string with our pattern "EEEE, MMMM dd" (ex. Friday, October 09)
     * @param date The date for which we want to represent the day.
     * @return The string for the day representation
     */
    public static String formatDate(Date date){
        // "EEEE, MMMM dd" (ex. Friday, October 09) is the day format label to show
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Current time formatted as "EEE, MM/dd hh:mm a"
     */
    public static String generatedTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MM/dd hh:mm a", Locale.getDefault());
        String timeStamp = sdf.format(calendar.getTime());
        Log.d("GETTIME STAMP", timeStamp);
        return timeStamp;
    }

    public static boolean isAnalyticsGraphDisplayed(){
        return true;
    }

    /**
     * Show progress dialog
     */
    public static void showProgress(FragmentManager fragmentManager){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The same tag is looked up by hideProgress; removing a previous instance in this
        // transaction keeps at most one progress dialog.
        Fragment prev = fragmentManager.findFragmentByTag("loginProgressFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the dialog is on the back stack, the back button pops it.
        ft.addToBackStack(null);
        // Create and show the dialog.
        ProgressDialogFragment progressFragment = new ProgressDialogFragment();
        // show(ft, tag) commits the transaction, so the removal above and the add happen together.
        progressFragment.show(ft, "loginProgressFragment");
    }

    /**
     * Show splash screen
     */
    public static void showSplash(FragmentManager fragmentManager){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removing a previous splash in the same transaction keeps at most one under this tag.
        Fragment prev = fragmentManager.findFragmentByTag("splashFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        SplashDialogFragment splashDialogFragment = new SplashDialogFragment();
        splashDialogFragment.show(ft, "splashFragment");
    }

    /**
     * Hide progress dialog
     */
    public static void hideProgress(FragmentManager fragmentManager){
        // The cast requires the fragment under "loginProgressFragment" to be a DialogFragment, as
        // showProgress adds it.
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("loginProgressFragment");
        if(dialogFragment != null){
            dialogFragment.dismiss();
        }
    }

    public static long convertTimeInMilisecs(int minutes) {
        // 5 minutes gives 300,000 ms.
        return TimeUnit.MINUTES.toMillis(minutes);
    }


    public static String formatTimerText(long millisUntilFinished) {
        //check to see when a timer needs to display hours or not
        if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) > 0) {
            // Hours present: hours unpadded, minutes and seconds two digits. 3,723,000 ms (1 h 2
            // min 3 s) gives "1:02:03".
            return String.format("%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        } else if(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) == 0) {
            return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        } else {
            // From one to 59 minutes the minutes are unpadded, so 125,000 ms gives "2:05".
            return String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int calcCameraRightArrowVisibility(int numOfCameras, int positionId){
        // Right arrow shows while a later page exists: with 3 cameras it is visible at positions 0
        // and 1 and gone at 2. No cameras means it is gone.
        if(numOfCameras > positionId + 1){
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    public static int calcCameraLeftArrowVisibility(int numOfCameras, int positionId){
        // Left arrow shows for positions 1 to numOfCameras - 1; position 0, or a position outside
        // the range, hides it.
        if(positionId < numOfCameras && positionId > 0){
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * Enum for handling what way to scroll the viewpager
     */
    public static enum cameraViewPagerEnum{
        /**
         * Each value is the page offset to add to the current pager index.
         */
        NEXT_PAGE(1),
        PREV_PAGE(-1);

        private final int value;

        private cameraViewPagerEnum(int newValue) {
            value = newValue;
        }

        public int getValue(){
            return value;
        }
    }

    public static enum TimeData{

        SHARED_INSTANCE;

        /**
         * Shared by every caller through SHARED_INSTANCE; it stays null until formatTimeToString
         * has run once.
         */
        private String mTimerTime;

        public void formatTimeToString(long timeInMillisec){
            // Every field is two digits and hours do not wrap at 24: 3,723,000 ms gives "01:02:03"
            // and 90,000,000 ms gives "25:00:00".
            mTimerTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeInMillisec),
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillisec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillisec)),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisec)));
        }

        public String getFormatedTime(){
            return mTimerTime;
        }
    }

    /**
     * Returns the time display for a 12 hour format
     * @param hour hour in 24hr format (eg. 13)
     * @param minute minute (eg. 45)
     * @return String representation of time in 12 hour format (eg. 1:45 pm), or null if it could not be parsed
     */
    public static String convertTimeTo12Hours(int hour, int minute) {
        String formatedDate = null;
        try {
            // Round-trips through "HH:mm" so the locale's 12-hour formatter can add the marker:
            // (13, 45) becomes "13:45", then "1:45 pm". The marker text follows the default locale
            // and is lowercased.
            String formated24Time =  String.format("%02d:%02d", hour, minute);
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date dateObj = sdf.parse(formated24Time);
            final SimpleDateFormat sdf12 = new SimpleDateFormat("h:mm a", Locale.getDefault());
            formatedDate = sdf12.format(dateObj).toLowerCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }


    /**
     * This is going to be returning the text used to populate each item within the time line event list.
     * @param context Use this to get the resources from strings.xml.
     * @param event Timeline event
     * @return Descriptive text corresponding to what the Event represents (eg. Fed: Formula)
     */
    public static String generateTimeLineText(Context context, Event event) {
        String timeLineDescriptionText = "";
        Event.Values eventValues = event.getValues();

        // A null Values or an empty or unrecognised code yields "", so callers always get a
        // non-null string unless an "entry" has null text.
        if (eventValues != null) {
            String eventCode = eventValues.getCode();

            if (eventCode != null && !eventCode.isEmpty()) {
                switch (eventCode) {
                    case "breastmilk":
                        timeLineDescriptionText = context.getString(R.string.time_line_fed_breastmilk);
                        break;

                    case "formula":
                        timeLineDescriptionText = context.getString(R.string.time_line_fed_formula);
                        break;

                    case "solid":
                        timeLineDescriptionText = context.getString(R.string.time_line_fed_solid_food);
                        break;

                    case "poo":
                        timeLineDescriptionText = context.getString(R.string.time_line_changed_diaper_poo);
                        break;

                    case "pee":
                        timeLineDescriptionText = context.getString(R.string.time_line_changed_diaper_pee);
                        break;

                    case "down":
                        timeLineDescriptionText = context.getString(R.string.time_line_put_to_sleep);
                        break;

                    case "up":
                        timeLineDescriptionText = context.getString(R.string.time_line_woke_up);
                        break;

                    case "entry":
                        // Free-text entries show the event's own text rather than a string
                        // resource.
                        timeLineDescriptionText = event.getValues().getText();
                        break;
                }


            }
        }
        return timeLineDescriptionText;
    }


    /**
     * Returns the string representation of the camera response using a
     * CameraResponse object.
     * @param camResponse Camera response obtained from the camera
     * @return the msg based on the error code
     */
    public static String generateCamErrorMsg(Context context, CameraResponse camResponse){
        String camErrorMsg ;

        if(camResponse != null){
            // A response with no errors maps to the camera_response_null message.
            if(camResponse.getErrors() == null || camResponse.getErrors().isEmpty()){
                camErrorMsg = context.getString(R.string.camera_response_null);

            }else{
                // Only the first error in the list decides the message.
                String errCode = camResponse.getErrors().get(0).getErrorCode();
                if(errCode == null || errCode.isEmpty()){
                    camErrorMsg = context.getString(R.string.unknown_error_occurred);

                }else{
                    switch (errCode){

                        case "connectionError":
                            camErrorMsg = context.getString(R.string.wifi_ssid_wrong);
                            break;

                        case "incorrectPassword":
                            camErrorMsg = context.getString(R.string.wifi_password_incorrect);
                            break;

                        case "usernameEmpty":
                            camErrorMsg = context.getString(R.string.create_username_cannot_be_empty);
                            break;

                        case "passwordEmpty":
                            camErrorMsg = context.getString(R.string.create_password_cannot_be_empty);
                            break;

                        case "existingAccount":
                            camErrorMsg = context.getString(R.string.create_account_already_exists);
                            break;

                        case "cameraRegisterFailed":
                            camErrorMsg = context.getString(R.string.login2_failed_to_register);
                            break;

                        case "loginFailed":
                            camErrorMsg = context.getString(R.string.login2_failed_to_login);
                            break;

                        // Unrecognised codes share the message used for a missing code.
                        default:
                            camErrorMsg = context.getString(R.string.unknown_error_occurred);
                            break;

                    }
                }
            }
        }else{
            // A null response maps to the timed-out message.
            camErrorMsg = context.getString(R.string.connection_timed_out);

        }

        return camErrorMsg;
    }
}
