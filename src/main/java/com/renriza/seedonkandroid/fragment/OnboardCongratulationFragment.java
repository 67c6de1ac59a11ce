package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.BaseFragmentActivity;

/**
 * Camera set-up step shown once the camera's owner account has been created or logged in on the
 * camera: it tells the user the camera is set up, and Continue moves on, in the same container,
 * to OnboardConnectCameraFragment, the last step.
 */
public class OnboardCongratulationFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboard_congratulation, container, false);
        Button continueButton = (Button) root.findViewById(R.id.onboard_congratulation_continue_button);
        continueButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboard_congratulation_continue_button:
                moveToNextScreen();
                break;
            default:
                break;
        }
    }

    private void moveToNextScreen() {
        // getId() is the container this fragment was put in, so the next step takes its place.
        BaseFragmentActivity baseFragmentActivity = new BaseFragmentActivity();
        baseFragmentActivity.replaceFragmentWithSlideInOutAnim(getId(), getFragmentManager(),
                new OnboardConnectCameraFragment(), "OnboardConnectCameraFragment");
    }
}
