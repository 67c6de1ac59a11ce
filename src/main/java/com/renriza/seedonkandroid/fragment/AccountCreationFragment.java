/*
 * Sign-up screen: it collects username, email, password and confirmation, checks them locally,
 * then checks connectivity before asking AuthenticationManager to create the account, with this
 * fragment as the callback listener. signup stores the username and password in fields so the
 * success and failure callbacks can reuse them. On success the credentials go to
 * RenrizaAccountManager, the first-use flag is cleared and the AccountContainerFragment moves to
 * its next page. Every error, whether local or from the server, is shown in the one validation
 * TextView, and any edit hides it again.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.util.CheckInternetCon;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;

import java.util.regex.Pattern;

public class AccountCreationFragment extends Fragment implements View.OnClickListener, TextWatcher,AuthenticationManager.OnSignupFinishedListener,FragmentOnBackPressedListener{

    private final String TAG="AccountCreationFragment";
    private EditText mUserNameEdit;
    private TextView mEmailEdit;
    private EditText mConfmPasswordEdit;
    private EditText mPasswordEdit;
    private TextView mPrivacyText;
    private TextView mValidationText;
    /**
     * Set in signup and read by onSignupSucceeded (to save the account) and onSignupFailed (for
     * the existing-user message); null until a request is sent.
     */
    private String m_uname = null;
    private String m_pwd = null;

    public AccountCreationFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_account, container, false);
        TextView loginText = (TextView) rootView.findViewById(R.id.account_login_text);

        Button signupButton = (Button) rootView.findViewById(R.id.account_signup_btn);
        mConfmPasswordEdit  = (EditText) rootView.findViewById(R.id.account_confm_pwd_edit);
        mValidationText   = (TextView) rootView.findViewById(R.id.account_validation_text);
        mUserNameEdit       = (EditText) rootView.findViewById(R.id.account_username_edit);
        mPasswordEdit       = (EditText) rootView.findViewById(R.id.account_password_edit);
        mPrivacyText      = (TextView) rootView.findViewById(R.id.privacy_policy_text);
        mEmailEdit          = (EditText) rootView.findViewById(R.id.account_email_edit);

        // Without LinkMovementMethod the links added by linkifyText would render but not respond
        // to taps.
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        linkifyText();
        signupButton.setOnClickListener(this);

        mConfmPasswordEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mUserNameEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mEmailEdit.addTextChangedListener(this);

        loginText.setOnClickListener(this);


        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.account_login_text:
                showLoginPage();
                break;

            case R.id.account_signup_btn:
                doSignUp();
                break;

            default:
                break;
        }
    }

    /**
     * The progress dialog shown here has three exits: the no-internet branch, onSignupSucceeded
     * and onSignupFailed each hide it.
     */
    public void doSignUp() {

        if(hasValidInput())     {
            hideKeyboard(mConfmPasswordEdit);
            Utils.showProgress(getFragmentManager());

            // The connectivity result arrives in onPostExecute; only true starts the request, so
            // signup never runs while offline.
            new CheckInternetCon() {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        //***Internet connection is present.
                        signup(mUserNameEdit.getText().toString(),mEmailEdit.getText().toString(),mPasswordEdit.getText().toString());
                    } else {
                        //***Unable to connect with internet connection.
                        Utils.hideProgress(getFragmentManager());
                        mValidationText.setText(getString(R.string.no_internet_connection));
                        mValidationText.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit in a watched field hides the last error, so stale messages disappear as the user
     * corrects input.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mValidationText.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order: all four fields filled, password passes Utils.isValidPassword,
     * password equals confirmation, email valid. The first failure sets its message and returns
     * false. For example, a rejected password with a bad email shows only the password message.
     */
    private boolean hasValidInput() {
        boolean validInput = false;

        if((!Utils.isEmpty(mUserNameEdit.getText().toString())) && (!Utils.isEmpty(mEmailEdit.getText().toString())) && (!Utils.isEmpty(mPasswordEdit.getText().toString())) && (!Utils.isEmpty(mConfmPasswordEdit.getText().toString()))){
            if(!Utils.isValidPassword(mPasswordEdit.getText().toString())){
                mValidationText.setVisibility(View.VISIBLE);
                mValidationText.setText(getResources().getString(R.string.error_password_length));
            }else if(!Utils.isEqual(mPasswordEdit.getText().toString(),mConfmPasswordEdit.getText().toString())){
                mValidationText.setVisibility(View.VISIBLE);
                mValidationText.setText(getResources().getString(R.string.error_password_not_match));
            } else if (Utils.isEmailValid(mEmailEdit.getText().toString())){
                validInput = true;
            }else{
                mValidationText.setVisibility(View.VISIBLE);
                mValidationText.setText(getResources().getString(R.string.error_invalid_email));
            }

        }else{
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.error_all_fields_reqd));
        }
        return validInput;
    }

    /**
     * The server comes from the "settings_server" preference, defaulting to
     * SharedPrefsHelper.getRenrizaServer. A value equal to that default takes the default; any
     * other value, null included, is passed on as stored.
     */
    private void signup(String userName, String email, String password){

        // init runs before getInstance on every sign-up attempt.
        AuthenticationManager.init();

        AuthenticationManager authManager = AuthenticationManager.getInstance();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String loginServer = pref.getString("settings_server", SharedPrefsHelper.getRenrizaServer(getActivity()));
        String restApiServer;

        if (loginServer != null && loginServer.equals(SharedPrefsHelper.getRenrizaServer(getActivity())))
            restApiServer = SharedPrefsHelper.getRenrizaServer(getActivity()) ; // for renriza servers
        else restApiServer = loginServer;

        authManager.signup(restApiServer, userName, password, email, null, this);
        // Credentials are kept only after the request is issued, for use by the listener
        // callbacks.
        m_uname = userName;
        m_pwd = password;
    }

    protected void hideKeyboard(View view)
    {
        // The keyboard is hidden through the given view's window token; doSignUp passes the
        // confirm-password field.
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onSignupSucceeded() {

        Utils.hideProgress(getFragmentManager());

        // An exception while saving the account is only printed, so the flag update, toast and
        // move to login still happen.
        try
        {
            RenrizaAccountManager.getInstance().saveAccount(m_uname, m_pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPrefsHelper.setFirstUseFlag(getActivity(),false);
        Toast.makeText(getActivity(), getString(R.string.signup_success), Toast.LENGTH_LONG).show();
        Log.d(TAG,"showing login");
        showLoginPage();
    }

    /**
     * reason feeds only the log line. The user sees a generic failure message, or, for error code
     * "username-exists" with m_uname "alice", the existing-user text formatted with "alice". With
     * a null or empty error list errorMessage stays "", so the validation view appears blank.
     */
    @Override
    public void onSignupFailed(int responseCode, ErrorResponse errorResponse) {
        String reason = (errorResponse.getErrors() != null && errorResponse.getErrors().size() > 0)
                ? errorResponse.getErrors().get(0).getDescription() : null;
        LogUtils.println(TAG,"Account Creation Failed! :(" + "responseCode: " + responseCode + ";  reason: " + reason);

        Utils.hideProgress(getFragmentManager());

        String errorMessage = "";
        if (errorResponse.getErrors() != null && errorResponse.getErrors().size() > 0 ) {
            com.renriza.mobilesdk.Error error = errorResponse.getErrors().get(0);
            if (error != null) {
                String errorCode = error.getCode();
                errorMessage = getString(R.string.RegisterFailedAlertMessage);
                if ((errorCode != null) && (errorCode.equals("username-exists"))) {
                    errorMessage = String.format(getString(R.string.RegisterFailedExistingUserAlertMessage), m_uname);
                }
            }
        }

        mValidationText.setVisibility(View.VISIBLE);
        mValidationText.setText(errorMessage);
    }

    /**
     * Both the login link and a successful sign-up land here. If no fragment carries the
     * BASE_ACCOUNT_FRAGMENT_NAME tag, nothing happens.
     */
    private void showLoginPage(){
        AccountContainerFragment accountContainerFragment = (AccountContainerFragment) getFragmentManager().findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
        if (accountContainerFragment != null){
            accountContainerFragment.nextPage();
        }
    }

    private void linkifyText(){
        String msg = getResources().getString(R.string.terms_privacy_policy_text);
        String linkText = getResources().getString(R.string.privacy_policy);
        String termsLinkText = getResources().getString(R.string.terms_of_services);
        Pattern pattern = Pattern.compile(linkText);
        Pattern termsPattern = Pattern.compile(termsLinkText);
        mPrivacyText.setText(Html.fromHtml(msg+linkText+"and"+termsLinkText));
        Linkify.addLinks(mPrivacyText, pattern, "com.renriza.webview://");
        Linkify.addLinks(mPrivacyText, termsPattern, "com.renriza.webview://");

    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
