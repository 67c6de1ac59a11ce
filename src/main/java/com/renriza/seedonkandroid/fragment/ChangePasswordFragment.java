/*
 * Lets the user change the account password using old, new and confirm fields. Submit validates
 * the three fields and calls AuthenticationManager.changePassword, which reports back to this
 * fragment. On success a toast is shown and the activity finishes; on failure an error appears
 * under the fields. Typing in any field hides the error. If the user is logged out when the
 * fragment stops, the activity finishes with FINISH_KICKOUT.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.view.NobelEditText;
import com.renriza.seedonkandroid.view.NobelTextView;
import com.renriza.seedonkandroid.view.NovoButton;

public class ChangePasswordFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener, 
        TextWatcher, AuthenticationManager.ChangePasswordListener {
    private NobelEditText mOldPasswordEdit;
    private NobelEditText mNewPasswordEdit;
    private NobelEditText mConfirmPasswordEdit;
    private NobelTextView mValidationText;
    private NovoButton mSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        mValidationText = (NobelTextView) view.findViewById(R.id.account_password_validation_text);
        mOldPasswordEdit = (NobelEditText) view.findViewById(R.id.account_old_password_edit);
        mOldPasswordEdit.addTextChangedListener(this);
        mNewPasswordEdit = (NobelEditText) view.findViewById(R.id.account_new_password_edit);
        mNewPasswordEdit.addTextChangedListener(this);
        mConfirmPasswordEdit = (NobelEditText) view.findViewById(R.id.account_confirm_password_edit);
        mConfirmPasswordEdit.addTextChangedListener(this);
        mSubmit = (NovoButton) view.findViewById(R.id.account_change_password_btn);
        mSubmit.setOnClickListener(this);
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
    public void onBackPressed() {
        // Back pops this fragment off the back stack instead of leaving the activity.
        getFragmentManager().popBackStack();
    }

    private boolean hasValidInput() {
        boolean valid = false;
        // The old password is checked against the one held by RenrizaAccountManager only when that
        // one is non-empty. Because the mismatch check comes first, a stored "abc" with an empty
        // old field shows the not-matched message, not the not-entered one.
        String password = RenrizaAccountManager.getInstance().getPassword();
        if (!TextUtils.isEmpty(password) && !(password.equals(mOldPasswordEdit.getText().toString()))) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.old_password_not_matched));
        }
        else if (TextUtils.isEmpty(mOldPasswordEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.old_password_not_entered));
        } else if (!Utils.isValidPassword(mNewPasswordEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.error_password_length));
        } else if (!Utils.isEqual(mNewPasswordEdit.getText().toString(), mConfirmPasswordEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.error_password_not_match));
        }
        else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.account_change_password_btn:
            if (hasValidInput()) {
                // The old and new texts are sent as typed. The result comes back through
                // onChangePasswordSucceeded or onChangePasswordFailed.
                AuthenticationManager.getInstance().changePassword(
                        mOldPasswordEdit.getText().toString(), mNewPasswordEdit.getText().toString(), this);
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
        // This listener is shared by all three fields, so editing any one of them hides the error.
        mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onChangePasswordSucceeded() {
        LogUtils.println("Password change Successful");
        Toast.makeText(getActivity(), R.string.password_successfully_changed,
                Toast.LENGTH_SHORT).show();
        // Finishes the whole activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onChangePasswordFailed(int errorCode, ErrorResponse errorResponse) {
        // The fields are left as entered, so the user can correct them and submit again.
        mValidationText.setVisibility(View.VISIBLE);
        mValidationText.setText(getResources().getString(R.string.password_change_failed));
        LogUtils.println("Password change failed!");
    }

}
