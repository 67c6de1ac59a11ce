/*
 * Switch that turns push notifications for a device off (left) and on (right). setDevice finds the
 * NotificationSettings under the device's mic settings and, when none exist, creates and attaches
 * empty ones. It keeps the service settings object and moves the toggle to match the push flag. A
 * tap moves the toggle, then toggle sets the flag on those settings, attaches them to the device's
 * current mic settings and sends the device to DevicesManager.updateDevice with this view as the
 * listener. On failure, the flag is restored and setDevice moves the toggle back.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DeviceServiceSettings;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicSettings;
import com.renriza.mobilesdk.NotificationSettings;
import com.renriza.seedonkandroid.R;

public class NotificationToggle extends BaseToggleView implements DevicesManager.DeviceUpdateListener {

    private static final String TAG = NotificationToggle.class.getSimpleName();



    private Device mDevice;
    /**
     * Set by setDevice from the device's mic settings. It stays null when there is no device or no
     * mic settings.
     */
    private DeviceServiceSettings mServiceSettings = null;
    /**
     * Only toggle fills this, from the cached service settings; onDeviceUpdateFailed writes
     * through it.
     */
    private NotificationSettings mNotificationSettings = null;


    public NotificationToggle(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));

    }

    public NotificationToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));

    }


    public NotificationToggle(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_pos_icon:
                if (!getPosition().equals(POSITION.LEFTPOS)) {
                    LogUtils.println(TAG, "LEFT POSITION IS SELECTED");
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);
                    toggle(MODE.OFF);

                }
                break;
            case R.id.right_pos_icon:
                if (!getPosition().equals(POSITION.RIGHTPOS)) {
                    LogUtils.println(TAG, "RIGHT POSITION IS SELECTED");
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    toggle(MODE.ON);
                }
                break;

        }
    }


    /**
     * A null device clears the cached settings but leaves the position unchanged. A device without
     * mic settings reads as disabled and shows the left side.
     */
    public void setDevice(Device dev) {
        mDevice = dev;
        // Settings kept for an earlier device are dropped, so a tap never changes those.
        mServiceSettings = null;
        mNotificationSettings = null;
        boolean isPushNotificationEnabled = false;
        MicSettings mMicSettings = null;
        if (mDevice != null) {
            mMicSettings = mDevice.getSettings().getMicSettings();
            if (mMicSettings != null) {
                mServiceSettings = mMicSettings.getDeviceServiceSettings();
                if (mServiceSettings == null) {
                    // The new settings are attached to the mic settings, so the cache and the
                    // device share one object and a later tap has a flag to change.
                    mServiceSettings = new DeviceServiceSettings();
                    mMicSettings.setDeviceServiceSettings(mServiceSettings);
                    NotificationSettings notificationSettings = new NotificationSettings();
                    mServiceSettings.setNotificationSettings(notificationSettings);
                }
                isPushNotificationEnabled = mServiceSettings.getNotificationSettings().isPushNotificationEnabled();
            }
            if (isPushNotificationEnabled) {
                setPosition(POSITION.RIGHTPOS);
                setBgColor(POSITION.RIGHTPOS);
            } else {
                setPosition(POSITION.LEFTPOS);
                setBgColor(POSITION.LEFTPOS);
            }
        }
    }

    private void toggle(MODE mode) {
        if (mDevice == null) {
            LogUtils.println(TAG, "device is null");
        } else {
            DeviceCapabilities mDeviceCaps = mDevice.getCapabilities();
            DeviceSettings mDeviceSettings = mDevice.getSettings();
            if (mDeviceSettings != null && mDeviceCaps != null) {
                // The mServiceSettings cached by setDevice go on the device's current mic settings,
                // since each device-info replaces the device's settings.
                if (mServiceSettings != null) {
                    mDeviceSettings.getMicSettings().setDeviceServiceSettings(mServiceSettings);
                    mNotificationSettings = mServiceSettings.getNotificationSettings();
                }
                // A device without mic settings has no notification flag to change or send.
                if (mNotificationSettings == null) {
                    LogUtils.println(TAG, "device has no notification settings");
                } else if (mode.equals(MODE.OFF)) {
                    LogUtils.println(TAG, "turning notification off");
                    // The flag is changed on the object now attached to the device, so
                    // updateDevice sends the new value as part of the device.
                    mNotificationSettings.setPushNotificationEnabled(false);
                    DevicesManager.getInstance().updateDevice(mDevice, NotificationToggle.this);
                } else if (mode.equals(MODE.ON)) {
                    LogUtils.println(TAG, "turning notification on");
                    mNotificationSettings.setPushNotificationEnabled(true);
                    DevicesManager.getInstance().updateDevice(mDevice, NotificationToggle.this);

                }
            }
        }
    }

    @Override
    public void onDeviceUpdated(String deviceId) {
        LogUtils.println(TAG, "Device Successfully updated");
    }

    /**
     * The device kept its flag, so the flag and the toggle go back to the side before the tap.
     */
    @Override
    public void onDeviceUpdateFailed(int i, ErrorResponse errorResponse) {
        LogUtils.println(TAG, "Notification changes failed");
        // The position still shows the tap, so its opposite is the old flag. Example: a tap to the
        // right sent true, the position is now RIGHTPOS, and false is written back.
        mNotificationSettings.setPushNotificationEnabled(getPosition().equals(POSITION.LEFTPOS));
        // Reads the restored flag from the device again so the toggle and highlight move back.
        setDevice(mDevice);
    }

    /**
     * OFF goes with the left icon and ON with the right one.
     */
    private enum MODE  {
        OFF, ON
    }
}
