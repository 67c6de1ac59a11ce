/*
 * Waits for the phone to join a camera's own Wi-Fi access point, then hands off to camera setup. A
 * connectivity receiver registered in onCreate reacts to network changes after the first one: it
 * shows a progress dialog, logs the account out once, and starts a 15 second timer that polls
 * APCamHelper each second. Once the access point is seen, the timer asks SetupManager for a device
 * check. A positive result starts SetUpCameraActivity at once, or, if the app is in the
 * background, defers it to onResume through isSetupOnResume. onDestroy releases the receiver,
 * timer and dialog.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.SetUpCameraActivity;
import com.renriza.seedonkandroid.application.ApplicationCallBackHandler;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.setup.APCamHelper;
import com.renriza.seedonkandroid.setup.CameraResponse;
import com.renriza.seedonkandroid.setup.SetupManager;
import com.renriza.seedonkandroid.util.VideoPlayerAll;

public class OnboardConnectCameraInfo extends Fragment implements FragmentOnBackPressedListener,
        View.OnClickListener, SetupManager.onDeviceCheckRetrievalListener {
    private static final String TAG = OnboardConnectCameraInfo.class.getSimpleName();

    private ProgressDialog mProgressDialog;
    private CountDownTimer mCountDownTimer;
    /**
     * Created with the fragment, so the same instance is passed to registerReceiver and later to
     * unregisterReceiver.
     */
    private WifiReceiver wifiReceiver = new WifiReceiver();
    /**
     * Set when a positive device check arrives while the app is not in the foreground; onResume
     * consumes it.
     */
    private boolean isSetupOnResume = false;
    /**
     * Makes the receiver ignore the first broadcast it gets after registration, so only later
     * network changes start the connection check.
     */
    private boolean isFirstTime = true;
    /**
     * Stays true until logOut runs once. It guards only the receiver's logout, not the one inside
     * the timer tick, which checks the login state alone.
     */
    private boolean isLogOut = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps broadcasts arriving while the
        // fragment is paused or stopped; getActivity() is already attached in onCreate.
        registerBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboard_connect_camera_info, container, false);

        ImageButton backButton = (ImageButton) root.findViewById(R.id.onboard_connect_camera_back_button);

        backButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions must hold: the flag shows a positive check arrived in the background,
        // and the phone must still be on the camera access point when the user returns. The flag
        // is cleared first, so setup starts only once.
        if (APCamHelper.checkIsAPCam(getActivity()) && isSetupOnResume) {
            isSetupOnResume = false;
            setUpNewCam();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboard_connect_camera_back_button:
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Register broadcast receiver for  WIFI changes
     */
    public void registerBroadcastReceiver() {
        IntentFilter connectionIntent = new IntentFilter();
        connectionIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiReceiver, connectionIntent);
    }

    /**
     * Unregister the broadcast receiver for  WIFI changes
     */
    public void unRegisterBroadcastReceiver() {
        getActivity().unregisterReceiver(wifiReceiver);
    }

    public void setUpNewCam() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        startSetUpCameraActivity();
    }

    public void startSetUpCameraActivity() {
        Intent intent = new Intent(getActivity(), SetUpCameraActivity.class);
        getActivity().startActivity(intent);
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so back from setup does not return to onboarding.
        getActivity().finishAffinity();
    }

    public void showProgress() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.onboard_connecting_to_camera_wifi));
        mProgressDialog.show();
    }

    public void proceedToNextTask() {
        // Stops the polling timer, if any, so a later tick cannot start a second device check.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        SetupManager setupManager = new SetupManager();
        setupManager.retrieveDeviceCheck(this);
    }

    @Override
    public void onDeviceCheckRetrievalSucceeded(CameraResponse response) {
        // A null response, or one whose check is false, leaves the screen waiting; the next
        // connectivity change starts a new timer.
        if (response != null && response.isCheck()) {
            if (ApplicationCallBackHandler.get().isForeground()) {
                setUpNewCam();
            } else {
                isSetupOnResume = true;
            }
        }
    }

    @Override
    public void onDeviceCheckRetrievalFailed() {
        Toast.makeText(getActivity(), getString(R.string.camera_wifi_failed), Toast.LENGTH_LONG).show();
    }

    public void logOut() {
        isLogOut = false;
        VideoPlayerAll.SHARED_INSTANCE.stopVideo();
        RenrizaAccountManager.getInstance().clearAccount();
        AuthenticationManager.getInstance().logout(new AuthenticationManager.OnLogoutFinishedListener() {

            @Override
            public void onLogoutSucceeded(AuthenticationManager.LogoutReason reason) {
                LogUtils.println(TAG, "Log out Succeeded");
            }

            @Override
            public void onLogoutFailed() {
                LogUtils.println(TAG, "Log out failed");
            }

            @Override
            public void onLogoutFailed(AuthenticationManager.LogoutFailureReason reason) {
                LogUtils.println(TAG, "Log out failed" + reason);
            }
        });
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (!isFirstTime) {
                // One dialog is reused across broadcasts while it shows. It is recreated once a
                // check or onFinish has dismissed it.
                if (null == mProgressDialog || !mProgressDialog.isShowing()) {
                    showProgress();
                }
                // Each broadcast restarts the 15 second window: a running timer is cancelled
                // before a new one replaces it.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Logs out at most once through isLogOut, and only while signed in.
                if (AuthenticationManager.getInstance().isLoggedIn() && isLogOut) {
                    logOut();
                }

                // 15000 ms with a 1000 ms interval gives about fifteen checks of the access point.
                // For example, if the phone joins the camera network 4 seconds in, the tick near 4
                // s sees it and hands off; the remaining ticks are cancelled.
                mCountDownTimer = new CountDownTimer(15000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        if (APCamHelper.checkIsAPCam(context)) {
                            // The dialog must still be showing, and it is dismissed at once, so
                            // the hand-off runs at most once per timer even if another tick is
                            // already queued.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                cancel();
                                if (AuthenticationManager.getInstance().isLoggedIn()) {
                                    logOut();
                                }
                                proceedToNextTask();
                            }
                        }
                    }

                    // If the access point never appeared within 15 seconds, the dialog is closed
                    // and the field nulled, so the next broadcast builds a fresh one.
                    public void onFinish() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }
                };
                mCountDownTimer.start();
            }
            isFirstTime = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.println(TAG, "onDestroy");
        // Balances the registration done in onCreate. Cancelling the timer stops ticks from
        // running against a destroyed fragment.
        unRegisterBroadcastReceiver();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
