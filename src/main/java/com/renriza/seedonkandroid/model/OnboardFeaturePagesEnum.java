package com.renriza.seedonkandroid.model;

import com.renriza.seedonkandroid.R;

/**
 * The pages of the welcome feature tour (OnboardFeaturesFragment), in order, each with its title
 * and text. The fragment has one page-indicator bullet per value, so there are exactly four.
 */
public enum OnboardFeaturePagesEnum {

    WELCOME(R.string.onboard_feature_welcome_title, R.string.onboard_feature_welcome_text),
    LIVE_VIEW(R.string.onboard_feature_live_title, R.string.onboard_feature_live_text),
    AUDIO_ALERTS(R.string.onboard_feature_alerts_title, R.string.onboard_feature_alerts_text),
    BABY_LOG(R.string.onboard_feature_log_title, R.string.onboard_feature_log_text);

    private final int mTitleResId;
    private final int mTextResId;

    OnboardFeaturePagesEnum(int titleResId, int textResId) {
        mTitleResId = titleResId;
        mTextResId = textResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getTextResId() {
        return mTextResId;
    }
}
