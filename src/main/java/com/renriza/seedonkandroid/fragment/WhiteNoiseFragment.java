/*
 * Drives the white-noise camera control. At view creation it reads the device's speaker
 * capabilities and settings to set up a toggle and a 0–100 volume seek bar. The toggle starts or
 * stops playback through the shared ControlsState and posts CCWhiteNoiseEvent on the EventBus. The
 * timer dialog runs a local countdown and also sends a matching sleep timer to the device. The
 * fragment is on the bus only between onStart and onStop; during that time CCWhiteNoiseTimerEvent
 * updates refresh the remaining-time text.
 */
package com.renriza.seedonkandroid.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SpeakerCapabilities;
import com.renriza.mobilesdk.SpeakerSettings;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.events.CCWhiteNoiseEvent;
import com.renriza.seedonkandroid.events.CCWhiteNoiseTimerEvent;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.util.TimerCountDown;
import com.renriza.seedonkandroid.util.Utils;

import de.greenrobot.event.EventBus;

public class WhiteNoiseFragment extends CameraControlsBaseFragment implements View.OnClickListener , DevicesManager.DeviceUpdateListener {
    private static final String TAG = WhiteNoiseFragment.class.getSimpleName();
    /**
     * Built by the timer dialog and null until the first duration is picked. Turning the timer off
     * cancels it but keeps the reference, so a later pick takes the restart branch.
     */
    private CountDownTimer mCountdownTimer;
    /**
     * Read once at view creation. When it is null or playback is unsupported, the toggle never
     * gets a click listener.
     */
    private SpeakerCapabilities mSpeakerCapabilities;
    /**
     * Refreshed from the device on each volume change. The other methods read its volume only to
     * redraw the controls.
     */
    private SpeakerSettings mSpeakerSettings;

    public WhiteNoiseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mControlTitle.setText(getString(R.string.white_noise));
        mControlToggle.setText(getString(R.string.on_off_icon));
        mSpeakerCapabilities = mDevice.getCapabilities().getSpeakerCapabilities();
        mSpeakerSettings = mDevice.getSettings().getSpeakerSettings();
        // Only a device that reports playback support gets a live toggle. Otherwise the controls
        // are shown off, with the stored volume, or with 0 when the device has no speaker
        // settings.
        if (mSpeakerCapabilities != null
                && mSpeakerCapabilities.isPlaybackSupported()) {
            mControlToggle.setOnClickListener(this);

            // The range 0–100 matches the values OnChangeAnalogValue writes straight into the
            // speaker volume.
            mControlSeekBar.setMax(100);
            setUiControlsState(isWhiteNoiseEnabled(), mSpeakerSettings.getVolume());
        } else {
            if (mSpeakerSettings != null) {
                setUiControlsState(false, mSpeakerSettings.getVolume());
                LogUtils.println("Device doesn't have PlayBack Capabilities");
            } else {
                setUiControlsState(false, 0);
                LogUtils.println("Device doesn't have PlayBack Capabilities");
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop mean onEvent can only run while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the toggle icon acts; a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.camera_controls_toggle_icon:
                toggleWhiteNoise();
                break;

            default:
                break;
        }

    }

    /**
     * ControlsState sets the playback status on the device's settings object before it sends the
     * update, so this check reflects a toggle at once, before the server answers.
     */
    private boolean isWhiteNoiseEnabled() {
        return ControlsState.SHARED_INSTANCE.isPlaybackEnabled(mDevice);
    }

    private void toggleWhiteNoise() {
        if (mDevice != null) {
            if (mSpeakerCapabilities != null
                    && mSpeakerCapabilities.isPlaybackSupported()) {
                // Turning off also cancels any running countdown and resets its text to 00:00.
                // Turning on leaves timers alone.
                if (isWhiteNoiseEnabled()) {
                    EventBus.getDefault().post(new CCWhiteNoiseEvent(false));
                    ControlsState.SHARED_INSTANCE.stopPlayback(mDevice);
                    LogUtils.println(TAG, "RESET TIMER Check Point");
                    if (mCountdownTimer != null) {
                        mCountdownTimer.cancel();
                        mControlRemainingTimeText.setText("00:00");
                    }
                } else {
                    EventBus.getDefault().post(new CCWhiteNoiseEvent(true));
                    ControlsState.SHARED_INSTANCE.startPlayback(mDevice);
                }
            } else {
                LogUtils.println("This device doesn't have PlayBack Capabilities");
            }
            // Redraws from the status just written; for example, PLAY to STOP shows the toggle
            // off. This runs even when playback is unsupported.
            setUiControlsState(isWhiteNoiseEnabled(), mSpeakerSettings.getVolume());
        }
    }

    @Override
    protected void OnChangeAnalogValue(int value) {
        if (mDevice != null) {
            // Re-reads the settings so the volume goes onto the device's current object before the
            // whole device is sent. The result comes back to onDeviceUpdated or
            // onDeviceUpdateFailed below.
            mSpeakerSettings = mDevice.getSettings().getSpeakerSettings();
            mSpeakerSettings.setVolume(value);
            DevicesManager.getInstance().updateDevice(mDevice, this);
        }
    }

    @Override
    public void showTimerPickerDialog() {

        Log.d(getClass().getSimpleName(), "IN Show Timer Picker dialog of WhiteNoise Fragment");

        TimerDialogFragment timerDialogFragment = new TimerDialogFragment(getActivity(), R.style.cameraControlTimer);
        timerDialogFragment.setOnSetListener(new TimerDialogFragment.OnSetListener() {
            @Override
            public void onSet(String time, long timeInMillisec) {

                // An empty selection does nothing. The first entry of timer_string_values acts as
                // "off": it stops playback and the countdown, but only if a timer was created
                // earlier.
                if (!TextUtils.isEmpty(time)) {
                    if (time.equalsIgnoreCase(getResources().getStringArray(R.array.timer_string_values)[0])) {
                        if (mCountdownTimer != null) {
                            mCountdownTimer.cancel();
                            mControlRemainingTimeText.setText("00:00");
                            LogUtils.println(TAG, "Timers off checkpoint");
                            EventBus.getDefault().post(new CCWhiteNoiseEvent(false));
                            ControlsState.SHARED_INSTANCE.stopPlayback(mDevice);
                            setUiControlsState(false, mSpeakerSettings.getVolume());
                        }
                    } else {
                        Log.d(getClass().getSimpleName(), "In Else condition");

                        // A running countdown is cancelled before the new one starts, so this
                        // fragment runs at most one. Both branches format the duration through
                        // Utils.TimeData and send it to the device as the playback sleep timer.
                        if (mCountdownTimer != null) {
                            LogUtils.println(TAG, "RESET TIMER Check Point");
                            mCountdownTimer.cancel();
                            mControlRemainingTimeText.setText(time);

                            mCountdownTimer = new TimerCountDown(timeInMillisec, Utils.TIMER_COUTDOWN_INTERVAL, Utils.WHITENOISE_TIMER).start();
                            LogUtils.println(TAG, " Restarting timer");

                            Utils.TimeData.SHARED_INSTANCE.formatTimeToString(timeInMillisec);
                            String timerTime = Utils.TimeData.SHARED_INSTANCE.getFormatedTime();
                            ControlsState.SHARED_INSTANCE.startWhitenoiseTimer(mDevice, timerTime);
                        } else {
                            LogUtils.println(TAG, " Starting timer");
                            mControlRemainingTimeText.setText(time);
                            mCountdownTimer = new TimerCountDown(timeInMillisec, Utils.TIMER_COUTDOWN_INTERVAL, Utils.WHITENOISE_TIMER).start();

                            Utils.TimeData.SHARED_INSTANCE.formatTimeToString(timeInMillisec);
                            String timerTime = Utils.TimeData.SHARED_INSTANCE.getFormatedTime();
                            ControlsState.SHARED_INSTANCE.startWhitenoiseTimer(mDevice, timerTime);
                        }
                    }
                }
            }
        });

        timerDialogFragment.show();
    }

    /**
     * EventBus calls this by method name for each posted CCWhiteNoiseTimerEvent. At exactly 0 only
     * the bus and the UI are updated; the device settings are not changed here.
     */
    public void onEvent(CCWhiteNoiseTimerEvent event) {

        long millisUntilFinished = event.getTimeInMiliSec();
        mControlRemainingTimeText.setText(Utils.formatTimerText(millisUntilFinished));
        if (millisUntilFinished == 0) {
            EventBus.getDefault().post(new CCWhiteNoiseEvent(false));
            setUiControlsState(false, mSpeakerSettings.getVolume());
        }
    }

    @Override
    public void onDeviceUpdated(String deviceId) {
        // Reached after a volume update; success is only logged.
        LogUtils.println("Device Successfully Updated");
    }

    /**
     * A failed volume update is not reported to the user, and the UI keeps the new slider value.
     */
    @Override
    public void onDeviceUpdateFailed(int statusCode, ErrorResponse errorResponse) {

    }
}
