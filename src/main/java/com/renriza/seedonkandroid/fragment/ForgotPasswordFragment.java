/*
 * Lets a user ask for a password reset by giving a username and an email address. A reset tap
 * first validates both fields locally, then checks connectivity, and only then calls
 * AuthenticationManager with the server address stored in shared preferences. The outcome comes
 * back through the ForgotPasswordListener callbacks, which show a toast on success or an error
 * line on failure. Two text links move the parent account container one page back or one page
 * forward. Any edit in either field hides the error line.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.util.CheckInternetCon;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;

public class ForgotPasswordFragment extends Fragment implements
        View.OnClickListener, TextWatcher, FragmentOnBackPressedListener, AuthenticationManager.ForgotPasswordListener {

    private static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    private EditText mUsernameText;
    private EditText mEmailEdit;
    /**
     * One message line is shared by validation errors, the no-connection notice and the server
     * failure text, so only the latest message is visible.
     */
    private TextView mValidationText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        Button resetPasswordButton = (Button)rootView.findViewById(R.id.forgot_pw_reset_button);
        resetPasswordButton.setOnClickListener(this);

        mUsernameText = (EditText)rootView.findViewById(R.id.forgot_usr_edit);
        mUsernameText.addTextChangedListener(this);

        mEmailEdit = (EditText)rootView.findViewById(R.id.forgot_pw_email_edit);
        mEmailEdit.addTextChangedListener(this);

        TextView forgotUsernameText = (TextView)rootView.findViewById(R.id.forgot_pw_forgot_username_text);
        forgotUsernameText.setOnClickListener(this);

        TextView loginText = (TextView)rootView.findViewById(R.id.forgot_pw_login_text);
        loginText.setOnClickListener(this);

        mValidationText = (TextView) rootView.findViewById(R.id.forgot_pw_validation_text);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        // Clicks are told apart by view id. An id with no case is only logged as an error.
        switch (v.getId()) {
            case R.id.forgot_pw_reset_button: {
                doResetPassword();
                break;
            }
            case R.id.forgot_pw_login_text: {
                // Page moves go through the account container, looked up by its enum-name tag. If
                // it is not found, the click does nothing.
                AccountContainerFragment parentFragment =
                        (AccountContainerFragment)getFragmentManager()
                                .findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());

                if(parentFragment != null) {
                    parentFragment.previousPage();
                }
                break;
            }
            case R.id.forgot_pw_forgot_username_text: {

                AccountContainerFragment parentFragment =
                        (AccountContainerFragment)getFragmentManager()
                                .findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());

                if(parentFragment != null) {
                    // Moves the container one page forward, to the page after this one.
                    parentFragment.nextPage();
                }
                break;
            }
            default: {
                Log.e(TAG, "OnClick view not handled: " + v.getId());
                break;
            }
        }
    }

    public void doResetPassword() {

        // Invalid input stops the process here with a message shown, so no connectivity check
        // runs.
        if(hasValidInput()) {
            (new CheckInternetCon(){
                @Override
                protected void onPostExecute(Boolean isAvailable) {
                    // With a connection, the old message is hidden before the request starts.
                    // Without one, the no-connection text replaces it.
                    if(isAvailable) {
                        mValidationText.setVisibility(View.GONE);
                        resetPassword();
                    } else {
                        mValidationText.setText(getString(R.string.no_internet_connection));
                        mValidationText.setVisibility(View.VISIBLE);
                    }
                }
            }).execute();
        }
    }

    public void resetPassword() {
        // The server address is read from preferences on each request. The username and email are
        // sent exactly as typed, with no trimming.
        AuthenticationManager.getInstance().initiateForgotPassword(SharedPrefsHelper.getRenrizaServer(getActivity()), mUsernameText.getText().toString(),
                mEmailEdit.getText().toString(), this);

        Log.d(TAG, String.format("Calling reset password for email: %s", mEmailEdit.getText().toString()));

    }

    /**
     * Checks run in this order: email present, email well-formed, username present. The first
     * failure sets the message and returns false. For example, with both fields blank only the
     * email-required text is shown.
     */
    private boolean hasValidInput() {
        if (Utils.isEmpty(mEmailEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.email_reqd));
            return false;
        }
        if (!Utils.isEmailValid(mEmailEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.error_invalid_email));
            return false;
        }
        if (Utils.isEmpty(mUsernameText.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.username_validation_text));
            return false;
        }
        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change in either field hides the message, so a stale error never stays next to
        // edited input.
        mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Back pops the fragment back stack instead of moving the container's pages.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onInitiationSucceeded() {

        LogUtils.println(TAG, "Password reset initiation successful");

        // The toast uses the application context, and the page stays open after success.
        Toast.makeText(TendApplication.getAppContext(), R.string.password_reset_sucess_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitiationFailed() {

        LogUtils.println(TAG, "Password reset initiation failed");
        // The failure text is shown in the same message line used by validation.
        mValidationText.setText(R.string.password_reset_failure_message);
        mValidationText.setVisibility(View.VISIBLE);
    }

}
