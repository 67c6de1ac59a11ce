/*
 * Shows the last onboarding step after a camera is connected, and decides where the done button
 * leads. onActivityCreated reads the arguments and sets mAddFromSettings. That flag picks between
 * two endings: on first run the flow ends by opening the home screen in a fresh task, and when the
 * screen was reached from settings the fragment back stack is unwound. The on-screen back button
 * and the hardware back key, relayed through FragmentOnBackPressedListener, each pop one entry.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

public class OnboardConnectCameraFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener {

    private boolean mAddFromSettings = false;
    private String mCameraName;
    private String mSsidName;
    private String mPassword;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are optional. With no bundle every field keeps its default, so
        // mAddFromSettings stays false and the done button takes the first-run path; getBoolean
        // also gives false when the key is absent.
        Bundle bundle = getArguments();
        if(bundle != null) {
            mAddFromSettings = bundle.getBoolean("addFromSettings");
            Log.d(this.getClass().toString(), "Add from settings: " + mAddFromSettings);
            mCameraName = bundle.getString("cameraName");
            mSsidName = bundle.getString("ssidName");
            mPassword = bundle.getString("networkPassword");
            Log.d(this.getClass().toString(), "Camera name: " + mCameraName + " SSID: "
                    + mSsidName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboard_connect_camera,container, false) ;

        Button doneBtn = (Button) root.findViewById(R.id.onboard_connect_camera_done_button);
        ImageButton backButton = (ImageButton) root.findViewById(R.id.onboard_connect_camera_back_button);

        doneBtn.setOnClickListener(this);
        backButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboard_connect_camera_back_button:
                getFragmentManager().popBackStack();
                break;

            case R.id.onboard_connect_camera_done_button:
                // if this is an initial set up flow, send user to the main screen.
                // otherwise if opened from settings, send user back.
                if (!mAddFromSettings) {
                    // The onboarding-shown flag is written before the home activity starts, so it
                    // is already stored when the home screen opens.
                    SharedPrefsHelper.setOnboardInfoShownStatus(getActivity(), true);
                    Intent home = new Intent(getActivity(), HomeActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the current
                    // task, this onboarding one included, so back from the home screen cannot
                    // return here.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(home);
                } else {
                    // A null name with the inclusive flag clears the whole fragment back stack,
                    // not only this entry, so every step of the add-camera flow is dropped at
                    // once.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
