package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.OnboardFeaturesFragment;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;

/**
 * Welcome tour, reached from AccountActivity's hidden corner taps. It shows OnboardFeaturesFragment
 * in onboardContainer, the container the onboarding camera-setup fragments also replace into, and
 * passes Back to the fragment shown there.
 */
public class OnboardActivity extends BaseFragmentActivity {

    private static final String TAG = OnboardActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        // The tour is full screen; its pages draw their own buttons.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // On recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.onboardContainer, new OnboardFeaturesFragment(),
                            OnboardFeaturesFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * The fragment in onboardContainer handles Back when it implements
     * FragmentOnBackPressedListener (the tour goes back a page, the setup steps pop themselves);
     * otherwise the default applies.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getFragmentManager().findFragmentById(R.id.onboardContainer);
        if (current instanceof FragmentOnBackPressedListener) {
            LogUtils.println(TAG, "Back handled by " + current.getClass().getSimpleName());
            ((FragmentOnBackPressedListener) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
