package com.renriza.seedonkandroid.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;

/**
 * Enum implementation for constructing Firmware upgrade utility for the renriza android app
 */
public enum UpdatingFWUtil implements DevicesManager.FirmwareUpgradeListener {

    /**
     * Single shared instance, so the activity, views and device kept here persist across screens
     * until replaced.
     */
    SHARED_INSTANCE;

    private static final String TAG = UpdatingFWUtil.class.getSimpleName();

    private Activity mParentActivity;
    private Device mDevice;
    private ProgressBar mFirmwareUpdateProgress;
    /**
     * new Handler() binds to the Looper of the thread that first initialises this enum, so that
     * must be a Looper thread. Progress and success updates run there.
     */
    private Handler mProgressBarHandler = new Handler();
    private TextView mUpdatingFirmwareMsg;

    // Written and read by the polling thread, the watcher and the periodic check.
    private volatile int progressStatus;
    private boolean isUpgradingFW;

    /**
     * Switch progress bar and textview message which displays current status of the firmware upgrade
     *
     * @param activityParam The activity hosting the views
     * @param viewParam1 The progress bar view object
     * @param viewParam2 The text view showing the status message
     */
    public void switchVisibility(Activity activityParam, ProgressBar viewParam1, TextView viewParam2) {
        // Must be called before an upgrade can fail, because handleFWUpgradeFailed uses
        // mParentActivity without a null check.
        mFirmwareUpdateProgress = viewParam1;
        mUpdatingFirmwareMsg = viewParam2;
        mParentActivity = activityParam;
        mFirmwareUpdateProgress.setMax(100);
    }

    public void setIsUpgradingFW(boolean param) {
        isUpgradingFW = param;
    }

    public boolean isUpgradingFW() {
        return isUpgradingFW;
    }

    /**
     * A null device only logs, and the previous mDevice is kept. mDevice is set before the request
     * so progress and status checks can read it.
     */
    public void upgradeFirmware(Device deviceParam) {
        if (deviceParam != null) {
            mDevice = deviceParam;
            DevicesManager.getInstance().upgradeFirmware(deviceParam, this);
        } else {
            LogUtils.println(TAG, "This device is NULL, Cannot upgrade FW ");
        }
    }

    /**
     * Update status to progress bar
     */
    public void updateDevice() {
        progressStatus = 0;
        setIsUpgradingFW(true);
        // assignWatcher creates its Handler on this calling thread, so updateDevice must run on a
        // Looper thread.
        assignWatcher();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressStatus < 100) {
                    progressStatus = getProgressValue();
                    // Update the progress bar
                    mProgressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFirmwareUpdateProgress != null) {
                                mFirmwareUpdateProgress.setProgress(progressStatus);
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The success text appears only if the device is online at this moment.
                    // Otherwise the bar stays visible and the watcher's periodic check reports the
                    // failure.
                    if (progressStatus >= 100) {
                        // HIDE any visuals related to updating firmware
                        setIsUpgradingFW(false);
                        mProgressBarHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (UpdatingFWUtil.this.isFWUpgradeFinishedSuccessfully()) {
                                    if (mUpdatingFirmwareMsg != null) {
                                        mUpdatingFirmwareMsg.setText(mParentActivity.getString(R.string.update_firmware_success_msg));
                                    }
                                    if (mFirmwareUpdateProgress != null) {
                                        mFirmwareUpdateProgress.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Get the progress status of the firmware upgrade, the progress status should not be greater than 100 kind of like a status identifier
     *
     * @return The progress status value.
     */
    private int getProgressValue() {
        LogUtils.println(TAG, "In Progress state =====> " + progressStatus);
        // Each in-progress step sleeps 3.8 s and adds 1. Going from 0 to 100 takes about 100 ×
        // (3800 + 100 ms) ≈ 390 s, unless the device stops reporting an upgrade, which jumps
        // straight to 100.
        if (mDevice.getStatus().isFirmwareUpgradeInProgress()) {
            setIsUpgradingFW(true);
            // Wait between steps so the progress % increments steadily
            try {
                Thread.sleep(3800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ++progressStatus; // Normal increment of progress bar steadily
        } else {
            LogUtils.println(TAG, "firmware upgrade is done!");
            setIsUpgradingFW(false);
            // Force progress status to 100%
            progressStatus = 100;
        }
        return progressStatus;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    /**
     * Assigns a watcher for a time out scenario: once the delay has passed and the device is not back online,
     * periodic checks are started which report a failed state to the UI if the device stays unavailable.
     */
    public void assignWatcher() {
        Handler handler = new Handler();
        // Fires after 240,000 ms. If the device is online, setting progressStatus to 100 ends the
        // updateDevice loop at its next check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFWUpgradeFinishedSuccessfully()) {
                    progressStatus = 100;
                } else {
                    periodicDeviceCheck();
                }
            }
        }, 4 * 60 * 1000); // assigned watcher to 4 minutes delay timer
    }

    /**
     * Do a periodic check to verify if firmware upgrade has gone successfully. Should boot state be failed, then return a failed state, otherwise exit method with a success state.
     * Checks every 15 seconds, up to 9 times.
     */
    public void periodicDeviceCheck() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int loop = 0;
                // loop takes the values 0 to 8, giving 9 passes of 15 s, at most 135 s. On success
                // loop is set to 8, so one more 15 s pass runs before it reaches 9. The worst case
                // before a failure message is 240 s + 135 s = 375 s.
                while (loop <= 8) {
                    LogUtils.println(TAG, " loop # = " + loop);
                    loop++;
                    try {
                        Thread.sleep(15 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isFWUpgradeFinishedSuccessfully()) {
                        // run one last pass, then leave the loop
                        loop = 8;
                        progressStatus = 100;
                    }
                }
                // A final check after the loop: only an offline device, or no device, triggers the
                // failure path.
                if (!isFWUpgradeFinishedSuccessfully()) {
                    handleFWUpgradeFailed();
                }
            }
        }).start();
    }

    /**
     * Returns the status of the device
     *
     * @return When the device is online, returns a successful state.
     */
    public boolean isFWUpgradeFinishedSuccessfully() {
        // Being online is the only success test; with no device this returns false.
        if (mDevice != null && mDevice.getStatus().isOnline()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handle GUI component terminating the updating of the device firmware. Call me when you need to reset all visual elements in the event of a failure during firmware update
     */
    public void handleFWUpgradeFailed() {
        // Stop Updating Visual Elements
        setIsUpgradingFW(false);
        // Posted to the UI thread because this is called from the periodic check's background
        // thread.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirmwareUpdateProgress != null) {
                    mFirmwareUpdateProgress.setVisibility(View.GONE);
                }
                if (mUpdatingFirmwareMsg != null) {
                    mUpdatingFirmwareMsg.setText(mParentActivity.getString(R.string.update_firmware_failure_msg));
                }
            }
        });
    }

    @Override
    public void onFirmwareUpgradeSucceeded() {
        LogUtils.println(TAG, "Firmware Upgrade API Successfully Called. Firmware Updating...");
        updateDevice();
    }

    @Override
    public void onFirmwareUpgradeFailed(int errorCode, ErrorResponse errorResponse) {
        // Only logs; isUpgradingFW and the views are left unchanged.
        LogUtils.println(TAG, "Firmware Upgrade failed, Error error response: " + errorResponse);
    }
}
