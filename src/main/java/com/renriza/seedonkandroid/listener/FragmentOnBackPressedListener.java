package com.renriza.seedonkandroid.listener;

public interface FragmentOnBackPressedListener {
    /**
     * Callback for when the Back pressed to a {@link android.app.Fragment}.
     */
    void onBackPressed();
}
