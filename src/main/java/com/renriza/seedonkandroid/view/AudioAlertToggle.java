/*
 * Two-position switch that turns a device's mic event reporting off (left) and on (right).
 * setDevice reads the device's MicSettings events flag and moves the toggle to match. A tap on the
 * other side moves the position and highlight, then toggle flips that flag on the device's own
 * settings and sends the whole device through DevicesManager.updateDevice, with this view as the
 * listener. The tap also posts a CCAudioAlertToggleEvent and stores the audio alert preference. If
 * the update fails, onDeviceUpdateFailed puts the flag, toggle, event and preference back to the
 * side before the tap.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicSettings;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.events.CCAudioAlertToggleEvent;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

import de.greenrobot.event.EventBus;

public class AudioAlertToggle extends BaseToggleView implements DevicesManager.DeviceUpdateListener {

    private static final String TAG = AudioAlertToggle.class.getSimpleName();

    public static final String ON_MODE = "on_mode";
    public static final String OFF_MODE = "off_mode";


    private Device mDevice;
    /**
     * Only setToggleMode writes this; taps and the device callbacks leave it unchanged.
     */
    private MODE mMode;
    /**
     * Refreshed from the device by both setDevice and toggle, and only tested for null before the
     * mic settings are used.
     */
    private DeviceCapabilities mDeviceCaps;
    private DeviceSettings mDeviceSettings;


    public MODE getToggleMode() {
        return mMode;
    }


    public void setToggleMode(MODE mode) {
        mMode = mode;
    }

    public AudioAlertToggle(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }

    public AudioAlertToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));

    }


    public AudioAlertToggle(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));

    }

    @Override
    public void onClick(View v) {
        // Both icons share this listener, so the clicked view's id tells the sides apart.
        switch (v.getId()) {
            case R.id.left_pos_icon:
                // A tap on the side already shown does nothing, so no duplicate update, event or
                // preference write happens.
                if (!getPosition().equals(POSITION.LEFTPOS)) {
                    LogUtils.println(TAG, "LEFT POSITION IS SELECTED");
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);
                    toggle(MODE.OFF);

                    // The event and preference are written right after toggle even when toggle
                    // returns without sending, as it does when no device is set.
                    EventBus.getDefault().post(new CCAudioAlertToggleEvent(OFF_MODE));
                    SharedPrefsHelper.setAudioAlertMode(TendApplication.getAppContext(), TendApplication.getAppContext().getString(R.string.audio_alert_disabled));
                }
                break;
            case R.id.right_pos_icon:
                if (!getPosition().equals(POSITION.RIGHTPOS)) {
                    LogUtils.println(TAG, "RIGHT POSITION IS SELECTED");
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    toggle(MODE.ON);
                    EventBus.getDefault().post(new CCAudioAlertToggleEvent(ON_MODE));
                    SharedPrefsHelper.setAudioAlertMode(TendApplication.getAppContext(), TendApplication.getAppContext().getString(R.string.audio_alert_enabled));
                }
                break;

        }
    }


    /**
     * With a null device this only logs and the toggle keeps its position.
     */
    public void setDevice(Device dev) {
        mDevice = dev;
        if (mDevice == null) {
            LogUtils.println(TAG, "device is null");
        } else {
            mDeviceCaps = mDevice.getCapabilities();
            mDeviceSettings = mDevice.getSettings();
            if (mDeviceSettings != null && mDeviceCaps != null) {
                // Any exception while reading the flag, such as one from a null mic settings
                // object, is printed and the toggle stays where it was.
                try {
                    boolean eventsEnabled = mDeviceSettings.getMicSettings().isEventsEnabled();
                    LogUtils.println(TAG, "is audio Alert events enabled : " + eventsEnabled);

                    if (eventsEnabled) {
                        setPosition(POSITION.RIGHTPOS);
                        setBgColor(POSITION.RIGHTPOS);
                    } else {
                        setPosition(POSITION.LEFTPOS);
                        setBgColor(POSITION.LEFTPOS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * The flag is changed on the MicSettings object the device holds, so updateDevice sends the
     * new value as part of the device.
     */
    private void toggle(MODE mode) {
        if (mDevice == null) {
            LogUtils.println(TAG, "device is null");
        } else {
            mDeviceCaps = mDevice.getCapabilities();
            mDeviceSettings = mDevice.getSettings();
            if (mDeviceSettings != null && mDeviceCaps != null) {
                MicSettings micSettings = mDeviceSettings.getMicSettings();


                if (mode.equals(MODE.OFF)) {
                    LogUtils.println(TAG, "audio alert off");
                    micSettings.setEventsEnabled(false);
                    DevicesManager.getInstance().updateDevice(mDevice, AudioAlertToggle.this);
                } else if (mode.equals(MODE.ON)) {
                    LogUtils.println(TAG, "audio alert on");
                    micSettings.setEventsEnabled(true);
                    DevicesManager.getInstance().updateDevice(mDevice, AudioAlertToggle.this);

                }
            }
        }
    }


    @Override
    public void onDeviceUpdated(String deviceId) {
        LogUtils.println(TAG, "Device Successfully updated");
    }

    /**
     * The device kept its flag, so the toggle goes back to the side before the tap, and so do the
     * mic flag, the posted mode and the stored preference that the tap changed.
     */
    @Override
    public void onDeviceUpdateFailed(int i, ErrorResponse errorResponse) {
        LogUtils.println(TAG, "Audio Alert changes failed");
        // The position still reflects the tap, so its opposite is the old value. Example: a tap to
        // the left sent false, the position is now LEFTPOS, and this yields true.
        boolean eventsEnabled = getPosition().equals(POSITION.LEFTPOS);
        mDevice.getSettings().getMicSettings().setEventsEnabled(eventsEnabled);
        // Re-reads the restored flag so the toggle and highlight move back.
        setDevice(mDevice);
        EventBus.getDefault().post(new CCAudioAlertToggleEvent(eventsEnabled ? ON_MODE : OFF_MODE));
        SharedPrefsHelper.setAudioAlertMode(TendApplication.getAppContext(), TendApplication.getAppContext().getString(eventsEnabled ? R.string.audio_alert_enabled : R.string.audio_alert_disabled));
    }

    /**
     * OFF goes with the left icon and ON with the right one.
     */
    private enum MODE {
        OFF, ON
    }
}
