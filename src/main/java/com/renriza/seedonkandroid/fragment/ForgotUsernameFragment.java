/*
 * Lets a user ask for a forgotten username to be sent to an email address. Submitting validates
 * the email locally, checks connectivity, and only then calls AuthenticationManager with the
 * server address from shared preferences. The result comes back through the ForgotUsernameListener
 * callbacks: success shows a toast, failure shows text in the validation line. A login link moves
 * the parent account container back, and editing the email hides any shown message.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renriza.seedonkandroid.view.NobelEditText;
import com.renriza.seedonkandroid.view.NobelTextView;
import com.renriza.seedonkandroid.view.NovoButton;

public class ForgotUsernameFragment extends Fragment implements View.OnClickListener,TextWatcher, FragmentOnBackPressedListener, AuthenticationManager.ForgotUsernameListener{

    private static final String TAG = ForgotUsernameFragment.class.getSimpleName();
    private NobelEditText mEmailEdit;//Email Input from user
    /**
     * One message line is shared by the email checks, the no-connection notice and the server
     * failure.
     */
    private NobelTextView mValidationText;
    private NobelTextView mLoginLink;
    private NovoButton mSubmitBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_username, container, false);
        mEmailEdit = (NobelEditText)rootView.findViewById(R.id.email_edit);
        mEmailEdit.addTextChangedListener(this);
        mValidationText = (NobelTextView) rootView.findViewById(R.id.email_validation_text);
        mSubmitBtn = (NovoButton)rootView.findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(this);
        mLoginLink = (NobelTextView)rootView.findViewById(R.id.login_text);
        mLoginLink.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit_btn: {
                doForgotUsername();
                break;
            }
            case R.id.login_text: {
                // Steps back past Forgot password (page 2) to Login (page 1). If the container is
                // not attached under its tag, the click does nothing.
                AccountContainerFragment parentFragment =
                        (AccountContainerFragment) getFragmentManager()
                                .findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());

                if (parentFragment != null) {
                    parentFragment.previousPage();
                    parentFragment.previousPage();
                }
                break;
            }
            // Any other clicked id is ignored without logging.
            default:break;
        }
    }

    public void doForgotUsername(){
        // Invalid input ends the process here with a message shown. Otherwise the connectivity
        // result decides between hiding the message and sending the request, or showing the
        // no-connection text.
        if (hasValidInput()) {
            (new CheckInternetCon() {
                @Override
                protected void onPostExecute(Boolean isAvailable) {
                    if (isAvailable) {
                        mValidationText.setVisibility(View.GONE);
                        resetUserName();
                    } else {
                        mValidationText.setText(R.string.no_internet_connection);
                        mValidationText.setVisibility(View.VISIBLE);
                    }
                }
            }).execute();
        }
    }

    public void resetUserName(){
        String userEmail = mEmailEdit.getText().toString();

        // The server address is read through the application context. The email is sent as typed,
        // without trimming.
        AuthenticationManager.getInstance().initiateForgotUsername(SharedPrefsHelper.getRenrizaServer(TendApplication.getAppContext()), userEmail, this);
    }

    /**
     * An empty email is reported first, then a malformed one. For example, a blank field shows the
     * email-required text rather than the invalid-email text.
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
        // Any edit to the email hides the message, whatever it was showing.
        mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back pops the fragment back stack rather than moving the container's pages.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onInitiateForgotUsernameSucceeded() {
        LogUtils.println(TAG, "Forgot username succeeded");
        // Success shows a short toast only; the page stays open. The application context shows it
        // also when the user has left the page before the answer.
        Toast.makeText(TendApplication.getAppContext(), R.string.forgot_username_successful, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitiateForgotUsernameFailed() {
        // Shown in the same line as validation errors, so it stays until the email is edited
        // again.
        mValidationText.setVisibility(View.VISIBLE);
        mValidationText.setText(R.string.forgot_username_failed);
    }
}
