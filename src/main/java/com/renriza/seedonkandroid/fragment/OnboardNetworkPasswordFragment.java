/*
 * Asks for the Wi-Fi password of the chosen network and validates it with Utils.isValidPassword.
 * It then posts the SSID and password to the camera through SetupManager, using a WEP payload when
 * the isWepMode argument is set. A non-cancelable progress dialog is shown while the post runs and
 * is dismissed in both result callbacks. On success it picks a container from the addFromSettings
 * and addFromSetUpCamera flags and fills it with an AccountContainerFragment opened on page 0. On
 * failure it shows a camera error message below the field. The keyboard's DONE action and the join
 * button run the same validation.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.BaseFragmentActivity;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.setup.CameraResponse;
import com.renriza.seedonkandroid.setup.Setup;
import com.renriza.seedonkandroid.setup.WepSetup;
import com.renriza.seedonkandroid.setup.SetupManager;
import com.renriza.seedonkandroid.util.Utils;

public class OnboardNetworkPasswordFragment extends Fragment implements
FragmentOnBackPressedListener,
View.OnClickListener, CompoundButton.OnCheckedChangeListener, SetupManager.onPostSSIDAndPasswordListener
{
    private EditText mPasswordEditText;
    /**
     * Set by doInputValidation and read by postCameraSSIDandPassword, so validation must run
     * before every post.
     */
    private String mPassword;
    /**
     * A new dialog is created on each show, and dismiss acts on the one from the latest show, so
     * each dismiss must follow a show.
     */
    private ProgressDialog progressDialog;
    private TextView mValidationText;
    private boolean mAddFromCameraSetup = false;
    private boolean mAddFromSettings = false;
    /**
     * Chosen by moveToNextScreen and read by registerNewAccount, which must run after it.
     */
    private int mContainer;
    private String mCameraName;
    private String mSSIDName;
    private boolean isWepOpen;
    private boolean isWepMode;
    private static final String SECURITY_PROTOCOL_WEP = "WEP";
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onCreateView, but none of these fields is used while the
        // view is built.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAddFromCameraSetup = bundle.getBoolean("addFromSetUpCamera");
            mAddFromSettings = bundle.getBoolean("addFromSettings");
            mCameraName = bundle.getString("cameraName");
            mSSIDName = bundle.getString("ssidName");
            // Missing keys give false for the flags and null for the names.
            isWepOpen = bundle.getBoolean("wepOpen");
            isWepMode = bundle.getBoolean("isWepMode");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboard_network_password, container, false);
        TextView cancelButton = (TextView)rootView.findViewById(R.id.onboard_network_password_cancel_view);
        TextView joinButton = (TextView)rootView.findViewById(R.id.onboard_network_password_join_view);
        CheckBox passwordVisibilityCheckBox = (CheckBox)rootView.findViewById(R.id.password_visibility_checkbox);
        passwordVisibilityCheckBox.setOnCheckedChangeListener(this);
        mValidationText =(TextView)rootView.findViewById(R.id.password_validation_text);
        mPasswordEditText =(EditText) rootView.findViewById(R.id.onboard_network_password_text);
        // Lets the keyboard's DONE action trigger validation without pressing join.
        mPasswordEditText.setOnEditorActionListener(mEditTextActionListener);
        joinButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return rootView;
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.onboard_network_password_join_view:
                doInputValidation();
                break;
            case R.id.onboard_network_password_cancel_view:
                hideKeyboard(mPasswordEditText);
                // Cancel behaves the same as system back.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
    
    public void doInputValidation() {
        mPassword = mPasswordEditText.getText().toString();
        
        if(Utils.isValidPassword(mPassword)) {
            // Hides any error left from an earlier attempt before posting.
            mValidationText.setVisibility(View.GONE);
            postCameraSSIDandPassword();
        } else {
            mValidationText.setText(getString(R.string.password_error));
            mValidationText.setVisibility(View.VISIBLE);
        }
    }
    
    public void postCameraSSIDandPassword() {
        // Shown before the request is made; being non-cancelable, it blocks the screen until a
        // callback dismisses it.
        showWaitProgressBar(getActivity(), true);
        SetupManager setupManager = new SetupManager();
        WepSetup wepSetup;
        // Non-WEP networks use Setup. WEP uses WepSetup, which also carries the protocol name and
        // the wepOpen flag.
        if (!isWepMode) {
            Setup setup = new Setup();
            setup.setPassword(mPassword);
            setup.setSSID(mSSIDName);
            setupManager.postSSIDAndPassword(setup, this);
        } else {
            wepSetup = new WepSetup();
            wepSetup.setSSID(mSSIDName);
            wepSetup.setPassword(mPassword);
            wepSetup.setSecurityProtocol(SECURITY_PROTOCOL_WEP);
            // wepOpen comes from the arguments and is sent only in WEP mode.
            wepSetup.setWepOpen(isWepOpen);
            setupManager.postSSIDAndPassword(wepSetup, this);
        }
    }
    
    private void moveToNextScreen() {
        // The SSID and password has been posted to Camera successfully. Now move to the next screen.
        if (mAddFromSettings) {
            mContainer = R.id.accountSettingsContainer;
        } else if (mAddFromCameraSetup) {
            // In the camera-setup flow the account screens go into the name-your-camera fragment's
            // view id as the container.
            mContainer = R.id.onboard_name_your_camera_fragment;
        } else {
            mContainer = R.id.onboardContainer;
        }
        registerNewAccount();
    }
    
    public void registerNewAccount() {
        // Clearing FLAG_FULLSCREEN brings the status bar back for the account screens.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = new Bundle();
        // Both origin flags are forwarded under the same keys this fragment received them.
        bundle.putBoolean("addFromSetUpCamera", mAddFromCameraSetup);
        bundle.putBoolean("addFromSettings", mAddFromSettings);
        AccountContainerFragment accountContainerFragment = new AccountContainerFragment();
        accountContainerFragment.setArguments(bundle);
        // Set the initial page of the base fragment to be Register Fragment
        accountContainerFragment.setInitialPage(0);
        BaseFragmentActivity baseFragmentActivity = new BaseFragmentActivity();
        baseFragmentActivity.replaceFragmentWithSlideInOutAnim(mContainer, getFragmentManager(), accountContainerFragment,
                FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
    }
    
    /**
     * Hides the keyboard in this view
     * @param view The view that we wish to hide the keyboard from
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager)getActivity()
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    @Override
    public void onBackPressed() {
        hideKeyboard(mPasswordEditText);
        getFragmentManager().popBackStack();
    }
    
    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Other editor actions return false, so the EditText handles them in its default way.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doInputValidation();
                handled = true;
            }
            return handled;
        }
    };
    
    /**
     * Shows or dismisses the please-wait progress dialog
     * @param show Whether to show or dismiss the progress dialog
     */
    public void showWaitProgressBar(Context context, boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.onboarding_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }
    
    /*
     * Show or hide password based on the checkbox
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checked shows the password as plain text; unchecked masks it again.
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    
    @Override
    public void onPostSSIDAndPasswordSucceeded(CameraResponse response) {
        // The dialog is dismissed before navigating, so it does not stay over the next screen.
        showWaitProgressBar(getActivity(), false);
        moveToNextScreen();
    }
    
    @Override
    public void onPostSSIDAndPasswordFailed(CameraResponse response) {
        showWaitProgressBar(getActivity(), false);
        // The message text is built from the camera response by Utils.
        mValidationText.setText(Utils.generateCamErrorMsg(getActivity(), response));
        mValidationText.setVisibility(View.VISIBLE);
    }
}
