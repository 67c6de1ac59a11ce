package com.renriza.seedonkandroid.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.OnboardCameraSetupFragment;

/**
 * Only shows OnboardCameraSetupFragment in camera_setup_container; the activity keeps no state of
 * its own.
 */
public class CameraSetupActivity extends Activity {

    public static final int FINISH_ACCOUNT_ACTIVITY = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setup);
        // Made again (e.g. turned), the activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.camera_setup_container, new OnboardCameraSetupFragment()).commit();
    }
}
