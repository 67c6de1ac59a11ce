/*
 * Shows the night-light brightness control for one device: an on/off toggle, an intensity seekbar
 * and a countdown timer. The on/off state is read from and written to the shared ControlsState,
 * and toggles and timer expiry post CCBrightnessEvent on the EventBus. Releasing the seekbar
 * writes the value as the intensity of the device's first light settings and sends the device to
 * DevicesManager.updateDevice, with this fragment as the listener. Picking a time starts a
 * TimerCountDown and records the formatted time in ControlsState. The remaining time comes back as
 * CCNightLightUpdateTimerEvent, but only between onStart and onStop, while the fragment is
 * registered.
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
import com.renriza.mobilesdk.LightCapabilities;
import com.renriza.mobilesdk.LightSettings;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.events.CCBrightnessEvent;
import com.renriza.seedonkandroid.events.CCNightLightUpdateTimerEvent;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.util.TimerCountDown;
import com.renriza.seedonkandroid.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * 
 * Fragment used to display and interact with brightness controls
 *
 */
public class BrightnessFragment extends CameraControlsBaseFragment 
        implements View.OnClickListener, DevicesManager.DeviceUpdateListener {

    private static final String TAG = BrightnessFragment.class.getSimpleName();
    /**
     * First entry of the device's light settings. It is set in onCreateView only when the device
     * reports at least one, and re-read on each seekbar release.
     */
    private LightSettings mLightSettings;
    /**
     * Running countdown, or null until the first timer is picked. Cancelling does not null it, so
     * a later pick takes the restart branch.
     */
    private CountDownTimer mCountdownTimer;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The base class inflates the shared layout and binds the title, toggle, clock and seekbar
        // fields, so those fields can be used only after this call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        
        mControlTitle.setText(getString(R.string.nightlight_brightness));
        mControlToggle.setText(getString(R.string.on_off_icon));
        
        // The toggle gets a click listener only when light settings exist. Otherwise the controls
        // are drawn disabled at 0 and tapping the toggle does nothing.
        if(mDevice.getSettings().getLightsSettings() != null && mDevice.getSettings().getLightsSettings().size() > 0){
            mControlToggle.setOnClickListener(this);
            mLightSettings = mDevice.getSettings().getLightsSettings().get(0);
            // With a max of 100, seekbar progress is used as the intensity value as is: dragging
            // to the middle stores 50, and a stored 50 puts the thumb in the middle.
            mControlSeekBar.setMax(100);
            setUiControlsState(isBrightnessEnabled(),mLightSettings.getIntensity());
        }
        else{
            setUiControlsState(false,0);
            LogUtils.println("Device doesn't have LightCapabilities");
        }
        return rootView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Ticks from the timer reach onEvent only while the fragment is registered; onStop
        // unregisters to match this call.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.camera_controls_toggle_icon:
                toggleNightLightBrightness();
                break;
        }
    }
    
    /**
     * The on/off state is kept in the shared ControlsState, keyed by device, rather than in this
     * fragment.
     */
    public boolean isBrightnessEnabled() {
        return ControlsState.SHARED_INSTANCE.isBrightnessEnabled(mDevice);
    }


    
    private void toggleNightLightBrightness() {
        if(mDevice !=  null){
            // Only the first light capability is looked at, and the toggle acts only when its type
            // is NIGHTLIGHT.
            LightCapabilities mCapabilities = mDevice.getCapabilities().getLightCapabilities().get(0);
            if(mCapabilities!= null && mCapabilities.getType() == LightCapabilities.Type.NIGHTLIGHT){
                if(isBrightnessEnabled()){
                    // Turning off posts the event, updates ControlsState, then cancels any running
                    // countdown and resets the clock text to zero.
                    EventBus.getDefault().post(new CCBrightnessEvent(false));
                    ControlsState.SHARED_INSTANCE.turnLightOff(mDevice);
                    LogUtils.println(TAG, "RESET TIMER Check Point");
                    if (mCountdownTimer != null) {
                        mCountdownTimer.cancel();
                        mControlRemainingTimeText.setText("00:00");
                    }
                }
                else{
                    EventBus.getDefault().post(new CCBrightnessEvent(true));
                    ControlsState.SHARED_INSTANCE.turnLightOn(mDevice);
                }
            }
            
            else{
                LogUtils.println("This device doesn't have Light Capabilities");
            }
            // Redraws from ControlsState after the change, so the UI shows the state just written.
            setUiControlsState(isBrightnessEnabled(),mLightSettings.getIntensity());
        }
    }
    
    @Override
    protected void OnChangeAnalogValue(int progress) {
        // The progress comes from the base listener when the touch ends. The intensity is written
        // into the device's first light settings and the whole device is sent for update.
        if(mDevice!=null){
            mLightSettings = mDevice.getSettings().getLightsSettings().get(0);
            mLightSettings.setIntensity(progress);
            DevicesManager.getInstance().updateDevice(mDevice, this);
        }
    }
        
    
    @Override
    public void showTimerPickerDialog(){ 
        Log.d(getClass().getSimpleName(), "IN Show Timer Picker dialog of Brightness Fragment");
        TimerDialogFragment timerDialogFragment = new TimerDialogFragment(getActivity(), R.style.cameraControlTimer);
        timerDialogFragment.setOnSetListener(new TimerDialogFragment.OnSetListener() {
            @Override
            public void onSet(String time, long timeInMillisec) {
                if (!TextUtils.isEmpty(time)) {
                        // The first entry of the timer values array means cancel: the countdown
                        // stops and the clock resets. Any other value starts a new countdown.
                        if (time.equalsIgnoreCase(getResources().getStringArray(R.array.timer_string_values)[0])) {
                            if (mCountdownTimer != null) {
                                mCountdownTimer.cancel();
                                mControlRemainingTimeText.setText("00:00");
                            }
                        } else {
                                Log.d(getClass().getSimpleName(), "In Else condition");
                            if (mCountdownTimer != null) {
                                LogUtils.println(TAG, "RESET TIMER Check Point");
                                // The old countdown is cancelled before the new one replaces the
                                // field, so it stops ticking.
                                mCountdownTimer.cancel();
                                mControlRemainingTimeText.setText(time);
                                mCountdownTimer = new TimerCountDown(timeInMillisec,
                                        Utils.TIMER_COUTDOWN_INTERVAL, Utils.NIGHTLIGHT_TIMER).start();
                                LogUtils.println(TAG, "Restarting timer");
                                // formatTimeToString stores its result in the shared TimeData,
                                // which getFormatedTime reads on the next line, so these two calls
                                // must stay in this order.
                                Utils.TimeData.SHARED_INSTANCE.formatTimeToString(timeInMillisec);
                                String timerTime = Utils.TimeData.SHARED_INSTANCE.getFormatedTime();
                                ControlsState.SHARED_INSTANCE.startLightTimer(mDevice, timerTime);
                            } else {
                                LogUtils.println(TAG, "Starting timer");
                                mControlRemainingTimeText.setText(time);
                                mCountdownTimer = new TimerCountDown(timeInMillisec,
                                        Utils.TIMER_COUTDOWN_INTERVAL, Utils.NIGHTLIGHT_TIMER).start();
                                Utils.TimeData.SHARED_INSTANCE.formatTimeToString(timeInMillisec);
                                String timerTime = Utils.TimeData.SHARED_INSTANCE.getFormatedTime();
                                ControlsState.SHARED_INSTANCE.startLightTimer(mDevice, timerTime);
                            }
                        }
                }
            }
         } );
        timerDialogFragment.show();
    }
   
    /**
     * Each tick shows the remaining milliseconds formatted as clock text. At 0 the light is
     * reported off and the controls are redrawn disabled, with the seekbar still showing the
     * stored intensity.
     */
    public void onEvent(CCNightLightUpdateTimerEvent ccnightLightUpdateEvent) {
        long training = ccnightLightUpdateEvent.getTimeInMiliSec();
        mControlRemainingTimeText.setText(Utils.formatTimerText(training));
        if (training == 0) {
            EventBus.getDefault().post(new CCBrightnessEvent(false));
            setUiControlsState(false, mLightSettings.getIntensity());
        }
    }
    
    @Override
    public void onDeviceUpdated(String mDeviceAlias) {
        // Success is only logged; the seekbar already shows the new value.
        LogUtils.println("Device Successfully Updated");
    }

    @Override
    public void onDeviceUpdateFailed(int errorCode, ErrorResponse errorResponse) {
       
    }

    
}
