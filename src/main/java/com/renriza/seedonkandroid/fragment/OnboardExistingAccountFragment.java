/*
 * Signs in an existing account during onboarding. Continue checks that both fields are filled and
 * that the password passes Utils.isValidPassword. It then sends a Setup holding username and
 * password to SetupManager.doLogin with this fragment as listener, and a wait dialog stays up
 * until the success or failure callback. Success moves the container to the congratulation screen;
 * failure shows the returned message. Back and the sign-up link both ask the account container for
 * its previous page.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class OnboardExistingAccountFragment extends Fragment implements
		View.OnClickListener, TextWatcher, FragmentOnBackPressedListener, SetupManager.onDoLoginListener {

	private EditText mUserNameEdit, mPasswordEdit;
	private TextView mValidationText;
	/**
	 * Holds the dialog from the last showWaitProgressBar(true). The false branch dismisses it, so
	 * that call needs an earlier true call.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_onboard_existing_account, container, false);

		ImageButton backButton = (ImageButton) root.findViewById(R.id.onboard_wireless_network_back_button);
		Button continueBtn = (Button) root.findViewById(R.id.onboard_continue_btn);
		TextView signUpText = (TextView) root.findViewById(R.id.onboard_signup_text);
		mValidationText = (TextView) root.findViewById(R.id.onboard_validation_text);


		mUserNameEdit = (EditText) root.findViewById(R.id.onboard_username_edit);
		mPasswordEdit = (EditText) root.findViewById(R.id.onboard_password_edit);

		// This fragment watches both fields, so editing either clears the validation text.
		mUserNameEdit.addTextChangedListener( this );
		mPasswordEdit.addTextChangedListener(this);
		mPasswordEdit.addTextChangedListener( this );

		continueBtn.setOnClickListener(this);
		backButton.setOnClickListener(this);
		signUpText.setOnClickListener(this);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick( final View v ) {
	    switch ( v.getId() ) {
	    	// The back button, the sign-up link and the hardware back key all go through
	    	// moveBackToSignUp, so they behave the same.
	    	case R.id.onboard_wireless_network_back_button:
	    		moveBackToSignUp();
	    		break;
	    	case R.id.onboard_signup_text:
	    		moveBackToSignUp();
	            break;
            case R.id.onboard_continue_btn:
				if ( hasValidInput() ) {
					postUsernameAndPassword();
				}
                break;
	    }
	}

	private void moveBackToSignUp() {
	    // Finds the account container by the enum name used as its tag and asks it for the
	    // previous page; nothing happens if no fragment has that tag.
	    AccountContainerFragment frag = (AccountContainerFragment) getFragmentManager()
			    .findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
	    if ( frag != null ) {
		    frag.previousPage();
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
		// Any edit hides the last local or server error until the next attempt.
		mValidationText.setVisibility( View.GONE );
	}

	/**
	 * Two checks, in order: both fields filled, then the password accepted by isValidPassword.
	 * Example: username filled and password empty shows error_all_fields_reqd; both filled but the
	 * password rejected shows error_password_length. There is no email or confirmation check here.
	 */
	private boolean hasValidInput() {
		boolean isValid = false;
		if ( !Utils.isEmpty( mUserNameEdit.getText().toString() )
				&& !Utils.isEmpty( mPasswordEdit.getText().toString() )) {
			if ( !Utils.isValidPassword( mPasswordEdit.getText().toString() ) ) {
				mValidationText.setVisibility( View.VISIBLE );
				mValidationText.setText( getResources().getString( R.string.error_password_length ) );
			} else
				isValid = true;
		} else {
			mValidationText.setVisibility( View.VISIBLE );
			mValidationText.setText( getResources().getString( R.string.error_all_fields_reqd ) );
		}
		return isValid;
	}

	public void postUsernameAndPassword() {
		String username, password;
		username = mUserNameEdit.getText().toString();
		password = mPasswordEdit.getText().toString();
		// The dialog goes up before the request, so input is blocked until onDoLoginSucceeded or
		// onDoLoginFailed dismisses it.
		showWaitProgressBar(getActivity(), true);

		// create login obj
		Setup setupObj = new Setup();
		setupObj.setUserName(username);
		setupObj.setPassword(password);

		SetupManager setUpManager = new SetupManager();
		setUpManager.doLogin(setupObj, OnboardExistingAccountFragment.this);
	}

	/**
	 * true builds and shows a new non-cancelable dialog; false dismisses the one kept from that
	 * call.
	 */
	public void showWaitProgressBar(Context mContext, boolean isShowBar) {
		if (isShowBar) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(getString(R.string.onboarding_please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		moveBackToSignUp();
	}

	@Override
	public void onDoLoginSucceeded(CameraResponse cameraResponse) {
		// The dialog is dismissed and both keyboards hidden before the congratulation screen
		// replaces this one.
		showWaitProgressBar(getActivity(), false);
		Utils.hideKeyboard(getActivity(), mUserNameEdit);
		Utils.hideKeyboard(getActivity(), mPasswordEdit);
		OnboardCongratulationFragment onboardCongratulationFragment = new OnboardCongratulationFragment();
		BaseFragmentActivity baseFragmentActivity = new BaseFragmentActivity();
		// Replaces the content of the onboard_name_your_camera_fragment container, using the same
		// tag as the sign-up path.
		baseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.onboard_name_your_camera_fragment,
				getFragmentManager(),onboardCongratulationFragment, "OnboardCongratulationFragment");
	}

	@Override
	public void onDoLoginFailed(CameraResponse cameraResponse) {
		showWaitProgressBar(getActivity(), false);
		// The message comes from Utils.generateCamErrorMsg for the response and stays until the
		// next edit.
		mValidationText.setText(Utils.generateCamErrorMsg(getActivity(), cameraResponse));
		mValidationText.setVisibility(View.VISIBLE);
	}
}
