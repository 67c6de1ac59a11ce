/*
 * Collects a camera name and shows an error text if the field is empty. Otherwise it posts the
 * name through SetupManager, with this fragment receiving the result. On success it replaces
 * itself with OnboardWirelessNetworkFragment, passing the name and the addFromSettings flag, in a
 * container chosen by whether the flow came from settings or from onboarding. On failure it shows
 * a toast. Both the back button and the system back hide the keyboard and pop the fragment back
 * stack.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.activity.BaseFragmentActivity;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.setup.CameraResponse;
import com.renriza.seedonkandroid.setup.Setup;
import com.renriza.seedonkandroid.setup.SetupManager;

public class OnboardNameYourCameraFragment extends Fragment
implements FragmentOnBackPressedListener, View.OnClickListener,
SetupManager.onCameraNamePostListener{
    // Member Variables
    private boolean mAddFromSettings = false;
    // Views
    private TextView mErrorMsgTextView;
    private EditText mCameraNameEditText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag stays false, which selects the onboarding path.
        Bundle bundle = getArguments();
        if(bundle!=null)
            mAddFromSettings = bundle.getBoolean("addFromSettings");
        if(mAddFromSettings) {
            // Guards activities that have no action bar.
            if(getActivity().getActionBar() != null)
                getActivity().getActionBar().hide();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboard_name_your_camera, container, false);
        mCameraNameEditText = (EditText) rootView.findViewById(R.id.onboard_network_password_text);
        mErrorMsgTextView = (TextView) rootView.findViewById(R.id.password_validation_text);
        Button nextButton = (Button) rootView.findViewById(R.id.onboard_name_your_camera_next_button);
        ImageButton backButton =(ImageButton)rootView.findViewById(R.id.onboard_wireless_network_back_button);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        return rootView;
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.onboard_name_your_camera_next_button:
                // Only a zero-length string is rejected; a name of spaces passes and is posted as
                // typed.
                if (mCameraNameEditText.getText().toString().isEmpty()) {
                    mErrorMsgTextView.setVisibility(View.VISIBLE);
                } else {
                    // Advancing waits for the post result, so a click here does not change screens
                    // by itself.
                    postCameraName();
                }
                break;
            case R.id.onboard_wireless_network_back_button:
                // The keyboard is hidden before popping so it does not stay open over the previous
                // screen.
                hideKeyboard(mCameraNameEditText);
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
    
    private void  moveToNextScreen() {
        OnboardWirelessNetworkFragment onboardWirelessNetworkFragment = new OnboardWirelessNetworkFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("addFromSettings", mAddFromSettings);
        // The name is read again from the field when the post succeeds, not taken from the value
        // that was posted.
        bundle.putString("cameraName", mCameraNameEditText.getText().toString());
        onboardWirelessNetworkFragment.setArguments(bundle);
        int container;
        hideKeyboard(mCameraNameEditText);
        // A flow started from account settings puts the next screen in the settings container;
        // otherwise it goes in the onboarding container.
        if (mAddFromSettings) {
            container = R.id.accountSettingsContainer;
        } else {    // from onboarding screen
            container = R.id.onboardContainer;
        }
        ((BaseFragmentActivity)getActivity()).replaceFragmentWithSlideInOutAnim(container,
        getFragmentManager(), onboardWirelessNetworkFragment, "OnboardWirelessFragmentName");
    }
    
    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager)getActivity().getSystemService(Context.
        INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    @Override
    public void onBackPressed() {
        hideKeyboard(mCameraNameEditText);
        getFragmentManager().popBackStack();
    }
    
    public void postCameraName() {
        SetupManager setupManager = new SetupManager();
        Setup setup = new Setup();
        setup.setCameraName(mCameraNameEditText.getText().toString());
        // Only the name and an empty description are set on the payload.
        setup.setDescription("");
        setupManager.postCameraName(setup, this);
    }
    @Override
    public void onCameraNamePostSucceeded(CameraResponse response) {
        // Only a successful post moves the user forward; failure leaves this screen in place.
        moveToNextScreen();
    }
    @Override
    public void onCameraNamePostFailed(CameraResponse response) {
        // Uses the application context, so the toast needs no activity reference; the message is
        // fixed text.
        Toast toast = Toast.makeText(TendApplication.getAppContext(), "Something Wrong happened", Toast.LENGTH_LONG);
        toast.show();
        
    }
}
