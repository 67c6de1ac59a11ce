package com.renriza.seedonkandroid.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.BaseFragmentActivity;

/**
 * First camera set-up screen (CameraSetupActivity): tells the user to join the camera's own Wi-Fi.
 * Its button puts OnboardConnectCameraInfo in its place, which waits for the phone to join the
 * camera's access point and then starts the set-up, and opens the phone's Wi-Fi settings to join
 * it. The close button leaves the set-up.
 */
public class OnboardCameraSetupFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = OnboardCameraSetupFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboard_camera_setup, container, false);
        ImageButton backButton = (ImageButton) root.findViewById(R.id.onboard_camera_setup_back_button);
        Button nextButton = (Button) root.findViewById(R.id.onboard_camera_setup_next_button);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboard_camera_setup_back_button:
                getActivity().finish();
                break;
            case R.id.onboard_camera_setup_next_button:
                waitForCameraWifi();
                break;
            default:
                break;
        }
    }

    private void waitForCameraWifi() {
        // Kept before the replacement below takes this fragment's view away.
        Activity activity = getActivity();
        // getId() is the container this fragment is in; Back from the waiting screen returns here.
        BaseFragmentActivity baseFragmentActivity = new BaseFragmentActivity();
        baseFragmentActivity.replaceFragmentWithSlideInOutAnim(getId(), getFragmentManager(),
                new OnboardConnectCameraInfo(), "OnboardConnectCameraInfo");
        // The waiting screen registers for Wi-Fi changes when it is created, which must happen
        // before the user is sent to the Wi-Fi settings.
        getFragmentManager().executePendingTransactions();

        Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (wifiSettings.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(wifiSettings);
        } else {
            LogUtils.println(TAG, "No Wi-Fi settings screen on this phone");
        }
    }
}
