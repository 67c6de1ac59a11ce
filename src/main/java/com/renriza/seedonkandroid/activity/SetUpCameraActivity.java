/*
 * Collects a camera name during setup and sends it to the server through SetupManager, with this
 * activity receiving the result callback. Next rejects an empty name by showing the error text;
 * otherwise the name is posted, and on success the layout container is replaced with
 * OnboardWirelessNetworkFragment, which is given the name and a flag marking this entry point. On
 * failure a long toast is shown and the user stays on the screen. Back and the back button both go
 * to AccountActivity and finish this task's activities.
 */
package com.renriza.seedonkandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.fragment.OnboardWirelessNetworkFragment;
import com.renriza.seedonkandroid.setup.CameraResponse;
import com.renriza.seedonkandroid.setup.Setup;
import com.renriza.seedonkandroid.setup.SetupManager;

public class SetUpCameraActivity extends Activity implements View.OnClickListener,
        SetupManager.onCameraNamePostListener {

    private TextView mErrorMsgTextView;
    private EditText mCameraNameEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_onboard_name_your_camera);

        mCameraNameEditText = (EditText) findViewById(R.id.onboard_network_password_text);
        mErrorMsgTextView = (TextView) findViewById(R.id.password_validation_text);
        ImageButton backButton = (ImageButton) findViewById(R.id.onboard_wireless_network_back_button);
        Button nextButton = (Button) findViewById(R.id.onboard_name_your_camera_next_button);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboard_wireless_network_back_button:
                hideKeyboard(mCameraNameEditText);
                finishActivity();
                break;

            case R.id.onboard_name_your_camera_next_button:
                // Only an exactly empty string is rejected; a name of spaces is posted.
                if (mCameraNameEditText.getText().toString().isEmpty()) {
                    mErrorMsgTextView.setVisibility(View.VISIBLE);
                } else {
                    postCameraName();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The fragment receives "addFromSetUpCamera" set to true and the entered name under
     * "cameraName".
     */
    private void moveToNextScreen() {
        OnboardWirelessNetworkFragment
                onboardWirelessNetworkFragment =
                new OnboardWirelessNetworkFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("addFromSetUpCamera", true);
        bundle.putString("cameraName", mCameraNameEditText.getText().toString());
        onboardWirelessNetworkFragment.setArguments(bundle);
        hideKeyboard(mCameraNameEditText);
        BaseFragmentActivity
                baseFragmentActivity =
                new BaseFragmentActivity();
        // This activity's FragmentManager is passed, so the replacement happens in this screen's
        // onboard_name_your_camera_fragment container, under the tag
        // "OnboardWirelessFragmentName".
        baseFragmentActivity
                .replaceFragmentWithSlideInOutAnim(R.id.onboard_name_your_camera_fragment, getFragmentManager(),
                        onboardWirelessNetworkFragment,
                        "OnboardWirelessFragmentName");
    }


    /**
     * Method to hide the key board
     *
     * @param view - view which is currently on focus.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void postCameraName() {

        // The request carries the entered name and an empty description; the result comes back
        // through onCameraNamePostSucceeded or onCameraNamePostFailed.
        SetupManager manager = new SetupManager();
        Setup setup = new Setup();
        setup.setCameraName(mCameraNameEditText.getText().toString());
        setup.setDescription("");
        manager.postCameraName(setup, this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply pops this screen; it always goes to
        // AccountActivity.
        finishActivity();
    }

    public void finishActivity() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, leaving AccountActivity as the started screen.
        finishAffinity();
    }

    @Override
    public void onCameraNamePostSucceeded(CameraResponse cameraResponse) {
        moveToNextScreen();
    }

    @Override
    public void onCameraNamePostFailed(CameraResponse cameraResponse) {
        // The failure toast uses the application context, and the entered name is kept so the user
        // can try again.
        Toast.makeText(TendApplication.getAppContext(), getString(R.string.camera_failed_set_name), Toast.LENGTH_LONG)
                .show();
    }
}
