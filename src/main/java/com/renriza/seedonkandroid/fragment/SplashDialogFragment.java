/*
 * Shows a splash that closes after a delay: onStart posts the dismiss runnable on mHandler and
 * onStop cancels it. Both the timer and a tap end in closeSplash, which cancels any pending timer
 * and then dismisses.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.seedonkandroid.R;

/**
 * Full-screen splash with the app's icon and name, shown by Utils.showSplash. It closes by itself
 * after SPLASH_DURATION_MS, or at once when tapped.
 */
public class SplashDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Two seconds, counted again from each onStart, because onStop cancels the pending timer.
     */
    private static final long SPLASH_DURATION_MS = 2000;

    private final Handler mHandler = new Handler();

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            closeSplash();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_splash_dialog, container, false);
        // The whole splash takes taps, so a tap anywhere closes it.
        root.setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.postDelayed(mDismissRunnable, SPLASH_DURATION_MS);
    }

    @Override
    public void onStop() {
        mHandler.removeCallbacks(mDismissRunnable);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        closeSplash();
    }

    private void closeSplash() {
        // Cancels the timer so a tap is not followed by a second dismiss.
        mHandler.removeCallbacks(mDismissRunnable);
        if (isAdded()) {
            // Allows closing even after the activity's state has been saved.
            dismissAllowingStateLoss();
        }
    }
}
