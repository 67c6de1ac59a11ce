/*
 * Entry screen that routes the user on a fresh start: it opens the home screen when logged in, and
 * otherwise places the account container fragment with the login slide-up. On resume it shows a
 * logout alert at most once when the launching intent carries a kick-out bundle. While started, it
 * listens on the EventBus for a finish event. Touch-down events are also scanned for a hidden
 * three-tap corner sequence that opens onboarding.
 */
package com.renriza.seedonkandroid.activity;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.events.AccountActivityFinishEvent;
import com.renriza.seedonkandroid.fragment.AccountContainerFragment;
import com.renriza.seedonkandroid.model.CameraFilterData;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

import de.greenrobot.event.EventBus;

public class AccountActivity extends BaseFragmentActivity {

    private static final String TAG = AccountActivity.class.getSimpleName();

    public static final String BUNDLE_KEY = "bundleKey";
    public static final String KICK_OUT_INTENT_BUNDLE = "kickOutIntentBundle";
    public static final String LOGOUT_REASON_KEY = "logoutReason";
    public static final String IS_FROM_ONBOARD_FEATURES = "onboardFeatures";
    public static final String INITIAL_PAGE_INDEX_KEY = "initialPage";

    private static final String SEQUENCE = "RRR";
    private KeyguardManager.KeyguardLock mLock;
    private KeyguardManager mKeyGuardManager;
    private static final float X_THRESHOLD_FACTOR = 0.17f;
    private static final float Y_THRESHOLD_FACTOR = 0.25f;
    /**
     * Sliding window of the most recent taps, cut back to SEQUENCE's length after each tap.
     */
    private String mSequenceInput = "";
    private int mScreenWidth, mScreenHeight;
    private AlertDialog mAlertDialog;

    /**
     * Starts true and is cleared after the first logout alert, so onResume, which re-reads the
     * same intent on every resume, shows the alert only once per activity instance.
     */
    private boolean isLoggedOut = true;
    private boolean isKickOut = false;

    private AccountContainerFragment mAccountContainerFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN feeds the sequence, and every event still goes to super, so normal
        // touch handling is unchanged.
        boolean mIsPositionValid = false;
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            return super.dispatchTouchEvent(event);
        } else {
            // Check x and y coordinates
            if (event.getY() < (mScreenHeight * X_THRESHOLD_FACTOR)) {
                if (event.getX() < (mScreenWidth * Y_THRESHOLD_FACTOR)) {
                    mSequenceInput = mSequenceInput + "L";
                    mIsPositionValid = true;
                }
                if (event.getX() > (mScreenWidth - (mScreenWidth * Y_THRESHOLD_FACTOR))) {
                    mSequenceInput = mSequenceInput + "R";
                    mIsPositionValid = true;
                }
            }

            if (!mIsPositionValid) {
                mSequenceInput = mSequenceInput + "X";
            }

            // Cut off if the current sequence length is longer than the lock
            // pattern
            if (mSequenceInput.length() > SEQUENCE.length()) {
                mSequenceInput = mSequenceInput.substring(1, SEQUENCE.length() + 1);
            }

            // Check to see if the current sequence matches the lock pattern

            if (mSequenceInput.length() == SEQUENCE.length()) {
                if (mSequenceInput.equals(SEQUENCE)) {
                    // startActivity(Class) also finishes this activity, so onboarding replaces it.
                    startActivity(OnboardActivity.class);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "OnCreate View");
        setContentView(R.layout.activity_account);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;

        // Routing runs only on a fresh start; after recreation the fragment manager restores the
        // fragment already placed.
        if ( savedInstanceState == null ) {
            if (isLoggedIn()) {
                startActivity(HomeActivity.class);
            } else {
                slideUpLogin();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent kickOutIntent = getIntent();
        if ( kickOutIntent != null ) {
            Bundle bundle = getIntent().getBundleExtra(KICK_OUT_INTENT_BUNDLE);
            if (bundle != null) {
                if (isLoggedOut) {
                    isLoggedOut = false;
                    // Reads null when the bundle has no LOGOUT_REASON_KEY, in which case
                    // buildAlert keeps the generic logged-out message.
                    final AuthenticationManager.LogoutReason logoutReason = (AuthenticationManager.LogoutReason) bundle.getSerializable(LOGOUT_REASON_KEY);
                    buildAlert(logoutReason);
                    LogUtils.println(TAG, " logOutReason " + logoutReason);
                }
            }
        }
        Log.d(TAG, "OnResume View");
    }

    public void buildAlert(AuthenticationManager.LogoutReason logoutReason) {
        String logoutMsg = getString(R.string.logged_out_msg);
        if ( logoutReason != null ) {
            // KICK_OUT and CONNECTION_LOST get localized text; any other reason shows the enum's
            // toString.
            switch (logoutReason) {
                case KICK_OUT:
                    logoutMsg = getString(R.string.kick_out_alert_msg);
                    break;
                case CONNECTION_LOST:
                    logoutMsg = getString(R.string.server_connection_error_alert_message);
                    break;
                default:
                    logoutMsg = logoutReason.toString();
                    break;
            }
        }

        // Dismissing the previous dialog first keeps at most one alert on screen.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.kick_out_alert_title)
                .setMessage(logoutMsg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        mAlertDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so onEvent fires only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * Consumes the kick-out flag: right after a kick-out the first call reports logged out and
     * clears the flag, and later calls defer to AuthenticationManager.
     */
    public boolean isLoggedIn() {
        boolean loginStatus;
        if (CameraFilterData.SHARED_INSTANCE.isKickOut()) {
            loginStatus = false;
            CameraFilterData.SHARED_INSTANCE.setIsKickOut(false);
        } else {
            loginStatus = AuthenticationManager.getInstance().isLoggedIn();
        }
        return loginStatus;
    }

    public boolean hasAccount() {
        return false;
    }

    /**
     * Finishing after the launch keeps back navigation from returning here.
     */
    private void startActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
        finish();
    }

    public void slideUpLogin() {
        // Page 1 is the default; when coming from onboarding features the page comes from the
        // bundle, where a missing INITIAL_PAGE_INDEX_KEY reads as 0.
        int initialPage = 1;
        boolean isFromOnboardFeatures = false;
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        if ( bundle != null ) {
            isFromOnboardFeatures = bundle.getBoolean(IS_FROM_ONBOARD_FEATURES);
            initialPage = bundle.getInt(INITIAL_PAGE_INDEX_KEY);
        }
        mAccountContainerFragment = new AccountContainerFragment();
        if (isFromOnboardFeatures) {
            mAccountContainerFragment.setInitialPage(initialPage);
        } else if (SharedPrefsHelper.isFirstUse(this)) {
            mAccountContainerFragment.setInitialPage(1);
        } else {
            mAccountContainerFragment.setInitialPage(1);
        }
        // set a flag that the base fragment will animate
        mAccountContainerFragment.setSlideLoginUpAtStart(true);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Uses the enum name as both the fragment tag and the back stack entry name.
        transaction.replace(R.id.container, mAccountContainerFragment, FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
        transaction.addToBackStack(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
        transaction.commit();
    }

    public void onEvent(AccountActivityFinishEvent event) {
        finish();
    }



}
