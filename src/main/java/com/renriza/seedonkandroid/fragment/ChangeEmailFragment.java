/*
 * Lets the signed-in user change the account email. Once the activity is created, it fetches the
 * current user through UsersManager and fills the field with the present email. Submit validates
 * the input, sets the new email on the user object and asks UsersManager to update the current
 * user. On success a toast is shown and the activity finishes; on failure the previous email is
 * restored and an error is shown. If the user is no longer logged in when the fragment stops, the
 * activity finishes with FINISH_KICKOUT.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaUser;
import com.renriza.mobilesdk.UsersManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.view.NobelEditText;
import com.renriza.seedonkandroid.view.NobelTextView;
import com.renriza.seedonkandroid.view.NovoButton;

public class ChangeEmailFragment extends Fragment implements FragmentOnBackPressedListener,
        View.OnClickListener, TextWatcher, UsersManager.OnUserUpdateListener,
        UsersManager.OnUserRetrievalFinishedListener {

    private static final String TAG = ChangeEmailFragment.class.getSimpleName();
    private NobelEditText mEmailEdit;
    private NobelTextView mValidationText;
    /**
     * Null until retrieval succeeds. While it is null, the same-email check is skipped and submit
     * sends nothing.
     */
    private RenrizaUser mCurrentUser;
    private String mConfirmedEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_email, container, false);
        mValidationText = (NobelTextView) view.findViewById(R.id.email_validation_text);
        mEmailEdit = (NobelEditText) view.findViewById(R.id.account_email_edit);
        mEmailEdit.addTextChangedListener(this);
        NovoButton submit = (NovoButton) view.findViewById(R.id.change_email_btn);
        submit.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // if user is logged out then exit immediately
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            // The result code is set before finish so the calling activity receives
            // FINISH_KICKOUT.
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UsersManager.init();
        UsersManager manager = UsersManager.getInstance();
        // The answer comes back through onUserRetrievalSucceeded or onUserRetrievalFailed on this
        // fragment.
        manager.retrieveCurrentUser(this);
    }
    
    @Override
    public void onBackPressed() {
        // Back pops this fragment off the back stack instead of leaving the activity.
        getFragmentManager().popBackStack();
    }

    private boolean hasValidInput() {
        boolean valid = false;
        // The checks run in order, and only the first failure shows its message: empty, then bad
        // format, then same as the current email. Typing the current address passes the first two
        // checks and fails the third.
        if (Utils.isEmpty(mEmailEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.email_reqd));
        } else if (!Utils.isEmailValid(mEmailEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.error_invalid_email));
        } else if (mCurrentUser != null && Utils.isEqual(mEmailEdit.getText().toString(), mCurrentUser.getEmail())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.error_email_connot_be_same));
        }
        else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.change_email_btn:
            if (hasValidInput()) {
                if(mCurrentUser!=null){
                    // The new email is set on the user object before the update is sent. If the
                    // update fails, the object gets the confirmed one back.
                    mConfirmedEmail = mCurrentUser.getEmail();
                    mCurrentUser.setEmail(mEmailEdit.getText().toString());
                    UsersManager.getInstance().updateCurrentUser(this);
                  }
            }
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
       // Any edit hides the message, so an error stays visible only until the user types again.
       mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onUserUpdateSucceeded() {
        LogUtils.println("User info update successful Current email ");
        Toast.makeText(getActivity(), R.string.email_successfully_changed,
                Toast.LENGTH_SHORT).show();
        // Finishes the whole activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onUserUpdateFailed(int errorCode, ErrorResponse errorResponse) {
        LogUtils.println("User info update failed");
        // Restores the email saved before the submit, so the local user object holds the email it
        // had before.
        mCurrentUser.setEmail(mConfirmedEmail);
        mValidationText.setVisibility(View.VISIBLE);
        mValidationText.setText(getResources().getString(R.string.email_change_failed));
    }

    @Override
    public void onUserRetrievalSucceeded(RenrizaUser renrizaUser) {
        LogUtils.println("user retrieval succeeded");
        if (renrizaUser != null) {
            // The field is filled from the manager's current user, not from the callback argument,
            // which is only checked for null.
            mCurrentUser = UsersManager.getInstance().getCurrentUser();
            mEmailEdit.setText(mCurrentUser.getEmail());
        }
    }
    
    @Override
    public void onUserRetrievalFailed(int errorCode, ErrorResponse errorResponse) {
        LogUtils.println("user retrieval failed");
    }
    
    
    
    

}
