package com.renriza.seedonkandroid.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that move between fragments (AccountActivity, AccountSettingsActivity,
 * OnboardActivity, BabyLoggingActivity). Its fragment helper works only on the FragmentManager it
 * is given, never on this activity's own state, so the onboarding fragments also use it from a
 * plain {@code new BaseFragmentActivity()}.
 */
public class BaseFragmentActivity extends FragmentActivity {

    public BaseFragmentActivity() {
        super();
    }

    /**
     * Replaces whatever is in the container with the fragment, under the given tag, with a fade
     * in and out, and puts the step on the back stack under the same name, so popBackStack (the
     * onboarding back buttons) returns to the previous step.
     *
     * @param containerId the view that holds the fragment, in the activity of fragmentManager
     * @param fragmentManager the platform FragmentManager of that activity
     * @param fragment the fragment to show
     * @param tag the fragment's tag and back stack entry name
     */
    public void replaceFragmentWithSlideInOutAnim(int containerId, FragmentManager fragmentManager,
                                                  Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }
}
