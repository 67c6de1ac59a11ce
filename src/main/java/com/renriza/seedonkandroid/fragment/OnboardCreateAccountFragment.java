/*
 * Collects username, email, password and confirmation to create an account during onboarding. Sign
 * up runs hasValidInput, which shows the first failing rule in the shared validation text. Only
 * valid input is packed into a Setup object and sent through SetupManager.createAccount, with this
 * fragment as the listener. A modal wait dialog spans the request. The success callback moves the
 * container to the congratulation screen, and the failure callback shows the returned error.
 * Editing any field hides the message.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.BaseFragmentActivity;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.setup.CameraResponse;
import com.renriza.seedonkandroid.setup.Setup;
import com.renriza.seedonkandroid.setup.SetupManager;
import com.renriza.seedonkandroid.util.Utils;

import java.util.regex.Pattern;

public class OnboardCreateAccountFragment extends Fragment implements View.OnClickListener,
        TextWatcher, FragmentOnBackPressedListener, SetupManager.onCreateAccountListener {

    private EditText mUserNameEdit, mPasswordEdit, mConfirmPasswordEdit, mEmailEdit;
    private TextView mValidationText;
    /**
     * Holds the dialog made by the last showWaitProgressBar(true). The false branch dismisses it,
     * so that call needs an earlier true call.
     */
    private ProgressDialog progressDialog;

    private TextView mPrivacyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_account_onboard, container, false);

        ImageButton backBtn = (ImageButton) root.findViewById(R.id.onboard_wireless_network_back_button);
        TextView tvLogin = (TextView) root.findViewById(R.id.account_login_text);
        Button mSignupBtn = (Button) root.findViewById(R.id.account_signup_btn);
        mConfirmPasswordEdit = (EditText) root.findViewById(R.id.account_confm_pwd_edit);
        mValidationText = (TextView) root.findViewById(R.id.account_validation_text);
        mPasswordEdit = (EditText) root.findViewById(R.id.account_password_edit);
        mUserNameEdit = (EditText) root.findViewById(R.id.account_username_edit);
        mPrivacyText = (TextView) root.findViewById(R.id.privacy_policy_text);
        mEmailEdit = (EditText) root.findViewById(R.id.account_email_edit);

        // Without LinkMovementMethod the links added by linkifyText would be drawn but taps on
        // them would not be handled.
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        linkifyText();

        // This fragment is the TextWatcher for every field, so typing in any of them clears the
        // message through afterTextChanged.
        mConfirmPasswordEdit.addTextChangedListener(this);
        mUserNameEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mEmailEdit.addTextChangedListener(this);

        mSignupBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        return root;
    }

    /**
     * Builds the terms line from three string resources and turns the privacy-policy and terms
     * phrases into links. Each phrase is compiled as a regular expression, so characters with
     * regex meaning in those strings change what matches. Linkify puts the given scheme in front
     * of each matched text to form the link target.
     */
    private void linkifyText() {

        String MY_MSG_STRING = getResources().getString(R.string.terms_privacy_policy_text);
        String MY_PRIVACY_POLICY_TEXT_STRING = getResources().getString(R.string.privacy_policy);
        String MY_TERMS_PRIVACY_TEXT_STRING = getResources().getString(R.string.terms_of_services);

        Pattern MY_PRIVACY_POLICY_TEXT_Pattern = Pattern.compile(MY_PRIVACY_POLICY_TEXT_STRING);
        Pattern MY_TERMS_PRIVACY_STRING_Pattern = Pattern.compile(MY_TERMS_PRIVACY_TEXT_STRING);

        // The text must be set before the two addLinks calls, because Linkify scans the TextView's
        // current text. Html.fromHtml lets the message resource carry markup.
        mPrivacyText.setText(Html.fromHtml(MY_MSG_STRING + MY_PRIVACY_POLICY_TEXT_STRING + "and"+ MY_TERMS_PRIVACY_TEXT_STRING));

        Linkify.addLinks(mPrivacyText, MY_PRIVACY_POLICY_TEXT_Pattern, "com.renriza.webview://");
        Linkify.addLinks(mPrivacyText, MY_TERMS_PRIVACY_STRING_Pattern, "com.renriza.webview://");

    }

    /**
     * true builds and shows a new non-cancelable dialog; false dismisses the stored one. Each
     * request here pairs one true call before sending with one false call in its callback.
     */
    public void showWaitProgressBar(Context context, boolean isShowBar) {
        if (isShowBar) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.onboarding_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks run in order: all four fields filled, password accepted by isValidPassword,
     * confirmation equal, email valid. Only the first failure is shown. Example: with every field
     * filled and a valid password that differs from the confirmation, error_password_not_match is
     * shown and the email is not checked yet. Returns true only when no rule fails.
     */
    private boolean hasValidInput() {
        boolean isValid = false;
        if (!Utils.isEmpty(mUserNameEdit.getText().toString()) && !Utils.isEmpty(mEmailEdit.getText().toString()) &&
                !Utils.isEmpty(mPasswordEdit.getText().toString()) && !Utils.isEmpty(mConfirmPasswordEdit.getText().toString())) {
            if (!Utils.isValidPassword(mPasswordEdit.getText().toString())) {
                mValidationText.setVisibility(View.VISIBLE);
                mValidationText.setText(getResources().getString(R.string.error_password_length));
            } else if (!Utils.isEqual(mPasswordEdit.getText().toString(), mConfirmPasswordEdit.getText().toString())) {
                mValidationText.setVisibility(View.VISIBLE);
                mValidationText.setText(getResources().getString(R.string.error_password_not_match));
            } else if (!Utils.isEmailValid(mEmailEdit.getText().toString())) {
                mValidationText.setVisibility(View.VISIBLE);
                mValidationText.setText(getResources().getString(R.string.error_invalid_email));
            } else {
                isValid = true;
            }
        }
        else {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.error_all_fields_reqd));
        }
        return isValid;
    }

    /**
     * Closes the soft keyboard tied to the given view's window; flag 0 hides it however it was
     * opened.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs only after hasValidInput passed. The confirmation is not sent because it already
     * matched. The dialog goes up before the request, so input is blocked until a callback
     * dismisses it.
     */
    public void signUpNewUserOnboard() {
        String username, password, email;
        username = mUserNameEdit.getText().toString();
        password = mPasswordEdit.getText().toString();
        email = mEmailEdit.getText().toString();
        showWaitProgressBar(getActivity(), true);
        Setup setupObj = new Setup();
        setupObj.setUserName(username);
        setupObj.setPassword(password);
        setupObj.setEmail(email);
        SetupManager setUpManager = new SetupManager();
        setUpManager.createAccount(setupObj, OnboardCreateAccountFragment.this);
    }

    @Override
    public void onClick( final View v ) {
        switch ( v.getId() ) {
            case R.id.account_login_text:
                showLoginPage();
                break;
            case R.id.account_signup_btn:
                if ( hasValidInput() ) {
                    signUpNewUserOnboard();
                }
                break;
            case R.id.onboard_wireless_network_back_button:
                getFragmentManager().popBackStack();
                break;
        }
    }

    private void showLoginPage() {
        // Finds the account container by the enum name used as its tag and asks it for the next
        // page; nothing happens if no fragment has that tag.
        AccountContainerFragment frag = (AccountContainerFragment) getFragmentManager()
                .findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
        if ( frag != null ) {
            frag.nextPage();
        }
    }

    @Override
    public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after ) {
    }

    @Override
    public void onTextChanged( final CharSequence s, final int start, final int before, final int count ) {
    }

    @Override
    public void afterTextChanged( final Editable s ) {
        // Any change in any watched field hides the last validation or server error until the next
        // sign-up attempt.
        mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCameraCreateAccountSucceeded(CameraResponse cameraResponse) {
        // The dialog is dismissed before leaving. Every field is passed to hideKeyboard because
        // focus may be in any of them.
        showWaitProgressBar(getActivity(), false);
        Utils.hideKeyboard(getActivity(), mConfirmPasswordEdit);
        Utils.hideKeyboard(getActivity(), mUserNameEdit);
        Utils.hideKeyboard(getActivity(), mPasswordEdit);
        Utils.hideKeyboard(getActivity(), mEmailEdit);
        OnboardCongratulationFragment onboardCongratulationFragment = new OnboardCongratulationFragment();
        BaseFragmentActivity baseFragmentActivity = new BaseFragmentActivity();
        // Replaces the content of the onboard_name_your_camera_fragment container with the
        // congratulation screen, tagged "OnboardCongratulationFragment".
        baseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.onboard_name_your_camera_fragment,
                getFragmentManager(),onboardCongratulationFragment, "OnboardCongratulationFragment");
    }

    @Override
    public void onCameraCreateAccountFailed(CameraResponse cameraResponse) {
        showWaitProgressBar(getActivity(), false);
        // Uses the same text view as local validation, so the next edit hides this message too.
        mValidationText.setText(Utils.generateCamErrorMsg(getActivity(), cameraResponse));
        mValidationText.setVisibility(View.VISIBLE);
    }
}
