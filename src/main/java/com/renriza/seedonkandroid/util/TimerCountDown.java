/*
 * Counts down and forwards each tick's remaining milliseconds to the default EventBus as a
 * mode-specific event, then posts 0 on finish so subscribers can treat 0 as completion. The
 * running flags are set only by the three-argument constructor; onFinish does not clear them, so
 * they stay true until a caller uses the setters.
 */
package com.renriza.seedonkandroid.util;

import android.os.CountDownTimer;
import android.util.Log;

import com.renriza.seedonkandroid.events.CCNightLightUpdateTimerEvent;
import com.renriza.seedonkandroid.events.CCWhiteNoiseTimerEvent;

import de.greenrobot.event.EventBus;

/**
 * CountDownTimer that posts night light (mode 0) or white noise (mode 1) timer events.
 */
public class TimerCountDown extends CountDownTimer {

    private boolean mIsNightLightTimerRunning = false;
    private boolean mIsWhiteNoiseTimerRunning = false;
    private int mMode;

    public boolean isNightLightTimerRunning() {
        return mIsNightLightTimerRunning;
    }

    public void setNightLightTimerRunning(boolean isNightLightTimerRunning) {
        this.mIsNightLightTimerRunning = isNightLightTimerRunning;
    }

    public boolean isWhiteNoiseTimerRunning() {
        return mIsWhiteNoiseTimerRunning;
    }

    public void setWhiteNoiseTimerRunning(boolean isWhiteNoiseTimerRunning) {
        this.mIsWhiteNoiseTimerRunning = isWhiteNoiseTimerRunning;
    }

    /**
     * Leaves mMode at its default of 0 and sets neither running flag, so events are posted only if
     * 0 matches one of the Utils timer constants.
     */
    public TimerCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * A mode that matches neither constant sets no flag, and onTick and onFinish then post
     * nothing.
     */
    public TimerCountDown(long millisInFuture, long countDownInterval, int mode) {
        super(millisInFuture, countDownInterval);
        mMode = mode;
        switch (mMode) {
            case Utils.NIGHTLIGHT_TIMER:
                mIsNightLightTimerRunning = true;
                break;
            case Utils.WHITENOISE_TIMER:
                mIsWhiteNoiseTimerRunning = true;
                break;
        }
    }

    /**
     * For example, 60000 ms with a 1000 ms interval posts an event carrying roughly 59000, 58000
     * and so on.
     */
    @Override
    public void onTick(long millisUntilFinished) {

        switch (mMode) {
            case Utils.NIGHTLIGHT_TIMER:
                Log.d(getClass().getSimpleName(), "NightLight mode");
                EventBus.getDefault().post(new CCNightLightUpdateTimerEvent(millisUntilFinished));
                break;
            case Utils.WHITENOISE_TIMER:
                Log.d(getClass().getSimpleName(), "WhiteNoise mode");
                EventBus.getDefault().post(new CCWhiteNoiseTimerEvent(millisUntilFinished));
                break;
        }
    }

    /**
     * Posts a literal 0L instead of a last tick value, so subscribers always receive an explicit
     * final zero.
     */
    @Override
    public void onFinish() {

        switch (mMode) {
            case Utils.NIGHTLIGHT_TIMER:
                Log.d(getClass().getSimpleName(), "NightLight mode");
                EventBus.getDefault().post(new CCNightLightUpdateTimerEvent(0L));
                break;
            case Utils.WHITENOISE_TIMER:
                Log.d(getClass().getSimpleName(), "WhiteNoise mode");
                EventBus.getDefault().post(new CCWhiteNoiseTimerEvent(0L));
                break;
        }

    }
}
