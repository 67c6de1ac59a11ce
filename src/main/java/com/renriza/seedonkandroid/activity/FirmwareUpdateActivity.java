/*
 * Shows one camera's firmware state and lets the user start its update, with a single shared
 * UpdatingFWUtil doing the work. onCreate looks the device up by alias and closes at once if there
 * is none, then fills the name and the version text. Next it hands the progress bar and status
 * text to the updater so its reports land here. A running update wins over everything else and
 * shows its current progress; otherwise a newer version shows the update button, and an up-to-date
 * camera only gets a status line. Starting an update sets RESULT_FIRMWARE_UPDATE_STARTED for the
 * caller.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.util.UpdatingFWUtil;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

/**
 * Firmware of one camera (extra renrizaDeviceAlias): shows its firmware version and, when it is
 * out of date, an update button. The update itself runs in UpdatingFWUtil, which moves this
 * screen's progress bar and writes the result into its status text; reopening the screen during
 * an update shows that update's progress.
 */
public class FirmwareUpdateActivity extends Activity implements View.OnClickListener {

    private static final String TAG = FirmwareUpdateActivity.class.getSimpleName();

    /**
     * Result once an update has been started: the camera restarts, so CameraSettingsActivity
     * closes as well.
     */
    public static final int RESULT_FIRMWARE_UPDATE_STARTED = 6;

    private Device mDevice;
    private Button mUpdateButton;
    private ProgressBar mProgressBar;
    private TextView mStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The manager and the extras are both checked, since either may be missing when the screen
        // is opened.
        if (extras != null && DevicesManager.getInstance() != null) {
            mDevice = DevicesManager.getInstance().getDeviceByAlias(extras.getString("renrizaDeviceAlias"));
        }
        // Leaving before setContentView means no view is touched for an unknown alias.
        if (mDevice == null) {
            LogUtils.println(TAG, "No device for this alias, closing");
            finish();
            return;
        }

        setContentView(R.layout.activity_firmware_update);
        setupActionBar();

        TextView cameraNameText = (TextView) findViewById(R.id.firmware_update_camera_name_text);
        TextView versionText = (TextView) findViewById(R.id.firmware_update_version_text);
        mUpdateButton = (Button) findViewById(R.id.firmware_update_button);
        mProgressBar = (ProgressBar) findViewById(R.id.firmware_update_progress);
        mStatusText = (TextView) findViewById(R.id.firmware_update_status_text);
        mUpdateButton.setOnClickListener(this);

        if (mDevice.getSettings() != null) {
            cameraNameText.setText(mDevice.getSettings().getDisplayName());
        }
        // Without hardware info the version reads as an empty string, so the formatted text still
        // shows with no number in it.
        String currentVersion = mDevice.getHardware() != null ? mDevice.getHardware().getFirmwareVersion() : "";
        // The same availability flag picks the out-of-date wording here and the update button
        // further down.
        if (mDevice.isNewFirmwareAvailable()) {
            versionText.setText(String.format(getString(R.string.firmware_outofdate_text), currentVersion));
        } else {
            versionText.setText(String.format(getString(R.string.firmware_update_text), currentVersion));
        }

        // The shared updater reports to this screen's views from now on.
        UpdatingFWUtil.SHARED_INSTANCE.switchVisibility(this, mProgressBar, mStatusText);

        // A running update is checked before availability, so reopening mid-update shows progress
        // instead of offering a second start.
        if (UpdatingFWUtil.SHARED_INSTANCE.isUpgradingFW()) {
            showUpdating();
            // The bar is set to the updater's current value, as it would otherwise start empty
            // until the next report.
            mProgressBar.setProgress(UpdatingFWUtil.SHARED_INSTANCE.getProgressStatus());
        } else if (mDevice.isNewFirmwareAvailable()) {
            mUpdateButton.setVisibility(View.VISIBLE);
            String newVersion = mDevice.getNewFirmwareVersion();
            // With no new version string the status text keeps its layout default, while the
            // button still shows.
            if (!TextUtils.isEmpty(newVersion)) {
                mStatusText.setText(String.format(getString(R.string.firmware_new_version_text), newVersion));
            }
        } else {
            mStatusText.setText(R.string.firmware_up_to_date_text);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_tittle);
            View customActionBarView = actionBar.getCustomView();
            LetterSpacingTextView titleText = (LetterSpacingTextView) customActionBarView
                    .findViewById(R.id.custom_action_bar_title);
            titleText.setSpacing(1f);
            titleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);
            titleText.setText(getString(R.string.firmware_update_title));
            TextView backView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backView.setOnClickListener(this);
        }
    }

    private void showUpdating() {
        // The version read at opening is out of date once the update runs, so it is not shown.
        findViewById(R.id.firmware_update_version_text).setVisibility(View.GONE);
        mUpdateButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mStatusText.setText(R.string.firmware_updating_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firmware_update_button:
                LogUtils.println(TAG, "Starting firmware update of " + mDevice.getDeviceAlias());
                showUpdating();
                // Reset to 0 so a bar that still shows an earlier update's progress starts over.
                mProgressBar.setProgress(0);
                UpdatingFWUtil.SHARED_INSTANCE.upgradeFirmware(mDevice);
                // Set once the update has begun, so it reaches the caller even if the user leaves
                // with the back arrow.
                setResult(RESULT_FIRMWARE_UPDATE_STARTED);
                break;
            case R.id.actionbar_back_arrow:
                // Leaving does not stop the update; it goes on in the shared updater.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Result code 2 tells the caller that the user is no longer signed in.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            // Signing out outweighs an update-started result set earlier, since setResult replaces
            // it.
            setResult(HomeActivity.FINISH_KICKOUT);
            finish();
        }
    }
}
