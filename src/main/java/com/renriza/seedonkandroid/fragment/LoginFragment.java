/*
 * Drives the login screen: it fills the username and password fields from the loginPrefs
 * preferences, validates input, saves or clears remembered credentials, checks connectivity with
 * CheckInternetCon, then logs in through the SDK's AuthenticationManager, whose callbacks either
 * open HomeActivity or show a failure message. If a session already exists, signing in first logs
 * out, and the logout callback repeats the login with the current field values. Holding the login
 * button for ten seconds reveals, for five seconds, a button that opens ServerDialogFragment. The
 * camera-setup button checks in the background whether the phone is on a camera's access point and
 * opens the matching setup activity.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.CameraSetupActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.activity.SetUpCameraActivity;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.receiver.RegistrationIntentService;
import com.renriza.seedonkandroid.setup.APCamHelper;
import com.renriza.seedonkandroid.setup.CameraResponse;
import com.renriza.seedonkandroid.setup.SetupManager;
import com.renriza.seedonkandroid.util.CheckInternetCon;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for its own views, text edits, the keyboard action and the SDK's login,
 * logout and device-check callbacks, so every result comes back to the methods below on this same
 * instance.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextWatcher, FragmentOnBackPressedListener,
        TextView.OnEditorActionListener,
        AuthenticationManager.OnLoginFinishedListener, AuthenticationManager.OnLogoutFinishedListener,
        SetupManager.onDeviceCheckRetrievalListener {

    private static final String TAG = LoginFragment.class.getSimpleName();
    private CheckBox mRememberCheck;
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    /**
     * Obtained in onActivityCreated; handleRememberMe writes or clears loginPrefs through it, so
     * it relies on that callback having run before any login starts.
     */
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Username captured when a login starts; onLoginSucceeded stores it as the current user, so a
     * later edit of the field does not change what is saved.
     */
    private String username;
    private TextView mValidationText;
    private LinearLayout mSlideUpLayout;
    private Button mServerButton;

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Seconds the login button must be held before the server button appears.
     */
    public static final int DELAY_TO_SHOW_SERVER_BUTTON = 10;
    /**
     * Seconds the server button stays visible; showServerButton multiplies this by 1000, so 5
     * becomes a 5000 ms delay before the button is hidden.
     */
    public static final int LOGIN_BUTTON_SHOWN_TIME = 5;

    /**
     * Single background thread that runs mShowServerButtonTask after the hold delay; onDestroy
     * shuts it down so a pending task is dropped.
     */
    private final ScheduledExecutorService mShowServerButtonWorker = Executors.newSingleThreadScheduledExecutor();

    /**
     * Handle to the most recently scheduled show task, cancelled when the login button is
     * released.
     */
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Bound to the Looper of the thread that constructs the fragment; showServerButton posts
     * through it because the scheduled task runs on the worker thread and views must be changed on
     * the UI thread.
     */
    final Handler mHandler = new Handler();

    // set long press flag as false
    private boolean mLongPressFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String storedServer = SharedPrefsHelper.getRenrizaServer(getActivity());

        // on first launch, need to set server.
        if (storedServer.isEmpty()) {
            SharedPrefsHelper.setRenrizaServer(getActivity(), "www.camera-cloud.example");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mShowServerButtonWorker.shutdownNow();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get the stored user name and password stored in shared preferences
        final SharedPreferences loginPreferences = getActivity().getSharedPreferences(
                "loginPrefs", Context.MODE_PRIVATE);
        // onActivityCreated runs after onCreateView, so the edit fields already exist here; the
        // values default to empty strings when nothing was remembered, and filling them fires
        // afterTextChanged, which hides the validation text.
        loginPrefsEditor = loginPreferences.edit();
        mUserNameEdit.setText(loginPreferences.getString("username", ""));
        mPasswordEdit.setText(loginPreferences.getString("password", ""));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        final Button loginButton = (Button) rootView.findViewById(R.id.login_button);
        // A press schedules the show task and a release cancels it if it is still pending;
        // cancel(false) lets a task that has already started finish.
        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // Reset on every press so an earlier reveal does not swallow this tap.
                    mLongPressFlag = false;
                    // start worker to show server button after fixed seconds
                    mScheduledFuture = mShowServerButtonWorker.schedule(mShowServerButtonTask,
                            DELAY_TO_SHOW_SERVER_BUTTON, TimeUnit.SECONDS);

                }

                if(event.getAction() == MotionEvent.ACTION_UP){
                    // cancel the scheduler thread if release button before fixed seconds
                    mScheduledFuture.cancel(false);
                    // Once the server button has been revealed, returning true consumes the
                    // release, so the button performs no click and doLogin is not called; a short
                    // tap returns false and the click listener logs in as usual.
                    return mLongPressFlag;
                }
                return false;
            }

        });

        // setupLogin attaches the text watchers before mValidationText is looked up below, which
        // is why afterTextChanged checks it for null.
        setupLogin(rootView);
        final Button setUpCameraButton = (Button) rootView.findViewById(R.id.set_up_your_camera_button);
        mValidationText = (TextView) rootView.findViewById(R.id.login_validation_text);

        final TextView forgotLoginText = (TextView) rootView.findViewById(R.id.login_forgot_text);
        final TextView signUpText = (TextView) rootView.findViewById(R.id.login_sign_up_text);
        setUpCameraButton.setOnClickListener(this);
        forgotLoginText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);

        mSlideUpLayout = (LinearLayout) rootView.findViewById(R.id.slide_up_layout);
        mServerButton = (Button) rootView.findViewById(R.id.server_button);
        mServerButton.setOnClickListener(this);
        return rootView;
    }

    private void setupLogin(View rootView) {

        mRememberCheck = (CheckBox) rootView.findViewById(R.id.login_remember_me_checkbox);
        mUserNameEdit = (EditText) rootView.findViewById(R.id.login_username_edit);
        mPasswordEdit = (EditText) rootView.findViewById(R.id.login_password_edit);
        mPasswordEdit.setOnEditorActionListener(this);
        mUserNameEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
    }

    /**
     * With an active session, the saved account is cleared and logout is requested, and
     * onLogoutSucceeded then performs the login; either way the outcome arrives in
     * onLoginSucceeded or onLoginFailed.
     */
    private void signIn() {
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        if (authenticationManager.isLoggedIn()) {
            RenrizaAccountManager.getInstance().clearAccount();
            authenticationManager.logout(this);
        } else {
            // now login
            // storing the user name to set logged in
            username = mUserNameEdit.getText().toString();
            authenticationManager.login(SharedPrefsHelper.getRenrizaServer(getActivity()),
                    mUserNameEdit.getText().toString(), mPasswordEdit.getText()
                            .toString(), this);
        }
    }

    @Override
    public void onClick(View v) {
        // The sign-up and forgot-password links page the enclosing AccountContainerFragment
        // backward or forward; if no fragment is registered under that tag, the tap does nothing.
        switch (v.getId()) {
            case (R.id.login_button):
                doLogin();
                break;
            case (R.id.set_up_your_camera_button):
                startCameraSetup();
                break;
            case (R.id.login_sign_up_text): {
                AccountContainerFragment parent = (AccountContainerFragment) getFragmentManager()
                        .findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
                if (parent != null) {
                    parent.previousPage();
                }
                break;
            }
            case (R.id.login_forgot_text): {
                AccountContainerFragment parent = (AccountContainerFragment) getFragmentManager()
                        .findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
                if (parent != null) {
                    parent.nextPage();
                }
                break;
            }

            case (R.id.server_button):
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ServerDialogFragment serverDialogFragment = new ServerDialogFragment();
                serverDialogFragment.show(ft, "serverDialogFragment");
                break;

            default:
                Log.e(TAG, "OnClick view not handled: " + v.getId());
                break;
        }

    }

    /**
     * Invalid input only reveals the validation text, with whatever message it last held. Valid
     * input shows the progress indicator and saves or clears the remembered credentials before
     * connectivity is checked, so that choice is stored even when the network check fails.
     */
    public void doLogin() {
        if (Utils.hasValidLoginInput(mUserNameEdit.getText().toString(), mPasswordEdit.getText().toString())) {
            Log.d(TAG,
                    String.format(
                            "Login initiated for username: %s, rememberMe: %b",
                            mUserNameEdit.getText().toString(),
                            mRememberCheck.isChecked()));
            Utils.showProgress(getFragmentManager());
            handleRememberMe();

            // check internet connection
            CheckInternetCon checkInternetCon = new CheckInternetCon() {
                @Override
                protected void onPostExecute(Boolean result) {
                    // onPostExecute runs on the UI thread, so the views can be changed here; when
                    // there is no connection the progress indicator is hidden here, since no login
                    // callback will follow.
                    if (result) {
                        signIn();
                    } else {
                        Utils.hideProgress(getFragmentManager());
                        mValidationText.setText(getString(R.string.server_connection_error_alert_message));
                        mValidationText.setVisibility(View.VISIBLE);
                    }
                }
            };

            checkInternetCon.execute();
        } else {
            mValidationText.setVisibility(View.VISIBLE);
        }
    }

    private void startCameraSetup() {

        // doInBackground runs the access-point check off the UI thread, and onPostExecute hands
        // the result to moveToNextScreen on the UI thread.
        class CheckIsAPCam extends AsyncTask<Context, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Context... contexts) {
                return APCamHelper.checkIsAPCam(getActivity());
            }

            @Override
            protected void onPostExecute(Boolean o) {
                moveToNextScreen(o);
            }
        }

        CheckIsAPCam task = new CheckIsAPCam();
        task.execute(getActivity());
    }

    /**
     * On a camera access point the device check is requested and continues in
     * onDeviceCheckRetrievalSucceeded or onDeviceCheckRetrievalFailed; otherwise the keyboard is
     * hidden and CameraSetupActivity is started from the activity, so its result for
     * FINISH_ACCOUNT_ACTIVITY goes to the activity's onActivityResult, not to this fragment.
     */
    public void moveToNextScreen(boolean isAPCam) {

        if (isAPCam) {
            final SetupManager setupManager = new SetupManager();
            setupManager.retrieveDeviceCheck(this);
        } else {
            hideKeyboard(mUserNameEdit);
            hideKeyboard(mPasswordEdit);
            Intent cameraSetup = new Intent(getActivity(), CameraSetupActivity.class);
            getActivity().startActivityForResult(cameraSetup, CameraSetupActivity.FINISH_ACCOUNT_ACTIVITY);
        }
    }


    /**
     * commit writes synchronously before the login starts. With the box unchecked, clear removes
     * every key in loginPrefs, so the next onActivityCreated shows empty fields.
     */
    private void handleRememberMe() {

        username = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();

        // if remember password checked, store login details using standard Android
        // SharedPreferences
        if (mRememberCheck.isChecked()) {
            RenrizaAccountManager.getInstance().saveAccount(mUserNameEdit.getText().toString(),
                    mPasswordEdit.getText().toString());
            loginPrefsEditor.putString("username", username);
            loginPrefsEditor.putString("password", password);
            loginPrefsEditor.commit();
        } else {
            loginPrefsEditor.clear();
            loginPrefsEditor.commit();
        }
    }

    /**
     * Called after both login success and failure; when the box is checked, the account saved in
     * handleRememberMe is kept.
     */
    private void clearAccount() {
        if (!mRememberCheck.isChecked()) {
            RenrizaAccountManager.getInstance().clearAccount();
        }
    }

    /**
     * Plays the exit animation on the slide-up layout just before HomeActivity starts and this
     * activity finishes.
     */
    private void performExitSlideUp() {
        final Animation exitSlideUpAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.login_exit_slide_up);
        mSlideUpLayout.startAnimation(exitSlideUpAnimation);
    }

    /**
     * Runs on the worker thread, so both view changes are posted to mHandler. Setting
     * mLongPressFlag makes the next release of the login button return true, and the second
     * runnable hides the button 5 × 1000 = 5000 ms later, whether or not it was used.
     */
    public void showServerButton(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLongPressFlag = true;
                mServerButton.setVisibility(View.VISIBLE);
            }
        });

        // runnable to hide server button after fixed seconds
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServerButton.setVisibility(View.GONE);
            }
        }, LOGIN_BUTTON_SHOWN_TIME * 1000);
    }

    Runnable mShowServerButtonTask = new Runnable() {
        @Override
        public void run() {
            showServerButton();
        }
    };

    // TextWatcher functions
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Any edit in either field hides the validation message.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mValidationText != null) {
            mValidationText.setVisibility(View.GONE);
        }

    }

    protected void hideKeyboard(View view) {

        InputMethodManager in = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** back button from fragment container activity */
    @Override
    public void onBackPressed() {
        // Returns to the previous entry on the fragment back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
        // Only the action id set in resources starts a login from the keyboard; returning false
        // leaves the default editor handling in place.
        final int loginViewImeActionId = getResources().getInteger(R.integer.login_view_ImeActionId);
        if (actionId == loginViewImeActionId) {
            doLogin();
            // Hide the soft keyboard on the "next"/"done" event.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onLoginSucceeded() {
        Log.d(TAG, "sdk_test==>Login Successful!");
        clearAccount();
        // Stores the username captured when the login started as the current user.
        SharedPrefsHelper.setCurrentUserName(getActivity(), username);
        // Start IntentService to register this application.
        if (checkPlayServices()) {
            Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(intent);
        }
        performExitSlideUp();
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS; both the error-dialog case and the unsupported case
        // return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onLoginFailed(int errorCode) {
        Log.d(TAG, "sdk-testLogin Failed! errorCode: " + errorCode);
        // Hides the progress shown by doLogin and replaces the validation text with the failure
        // message.
        Utils.hideProgress(getFragmentManager());
        mValidationText.setVisibility(View.VISIBLE);
        mValidationText.setText(getString(R.string.login_failure_message));
        clearAccount();
    }

    @Override
    public void onLogoutSucceeded(AuthenticationManager.LogoutReason logoutReason) {
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        authenticationManager.login(
                SharedPrefsHelper.getRenrizaServer(getActivity()),
                mUserNameEdit.getText().toString(), mPasswordEdit.getText()
                        .toString(), this);
    }

    /**
     * No action is taken here, so the login that onLogoutSucceeded would start does not happen.
     */
    @Override
    public void onLogoutFailed() {
    }

    @Override
    public void onLogoutFailed(AuthenticationManager.LogoutFailureReason logoutFailureReason) {
    }

     @Override
    public void onDeviceCheckRetrievalSucceeded(CameraResponse cameraResponse) {

        // Opens SetUpCameraActivity and finishes this activity only for a non-null response whose
        // check passed; otherwise nothing happens.
        if (cameraResponse != null) {
            if (cameraResponse.isCheck()) {
                hideKeyboard(mUserNameEdit);
                hideKeyboard(mPasswordEdit);
                final Intent intent = new Intent(getActivity(), SetUpCameraActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDeviceCheckRetrievalFailed() {
        // Shown when the device check request fails.
        Toast.makeText(getActivity(), getString(R.string.camera_wifi_failed), Toast.LENGTH_LONG).show();
    }
}
