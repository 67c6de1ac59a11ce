/*
 * Audio-alert settings for the one device named by the "renrizaDeviceAlias" argument. onCreate
 * reads its mic settings (events enabled, sensitivity), and onCreateView builds a ListView with a
 * toggle header and two footers: a notification toggle and a 0–5 sensitivity slider. The footers
 * show when events are enabled; otherwise the header message shows. Between onStart and onStop the
 * fragment is on EventBus, and CCAudioAlertToggleEvent swaps those views. Slider moves write the
 * sensitivity into the device and push it with DevicesManager.updateDevice. onStop ends the
 * activity with FINISH_KICKOUT once the user is logged out.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicSettings;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.events.CCAudioAlertToggleEvent;
import com.renriza.seedonkandroid.model.CameraFilterData;
import com.renriza.seedonkandroid.view.AudioAlertToggle;
import com.renriza.seedonkandroid.view.NotificationToggle;

import de.greenrobot.event.EventBus;

public class AudioAlertFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, DevicesManager.DeviceUpdateListener {

    private static final String TAG = AudioAlertFragment.class.getSimpleName();
    private ListView audioAlertList;
    private View mFooterView;
    private View mFooterViewSlider;
    private TextView audioAlertHeadlineView;
    private TextView notificationHeadlineView;
    private ArrayAdapter mAdapter;
    private String mDeviceAlias = "";
    private TextView mAudioAlertMessageView;
    private AudioAlertToggle audioAlertToggle;
    private TextView sensitivityTextView;

    private SeekBar sensitivityLevelSeek;
    private int mEventSensitivity;
    private NotificationToggle notificationToggle;
    private Device mDevice;
    private boolean isEventEnabled;
    private MicSettings mMicSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the "renrizaDeviceAlias" argument. Without it, or for an unknown alias, mDevice
        // stays null, alerts count as disabled and sensitivity is 0.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mDeviceAlias = bundle.getString("renrizaDeviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(mDeviceAlias);

            if (mDevice != null) {

                String deviceId = mDevice.getDeviceId();
                // The device id is stored in the shared CameraFilterData instance for other code
                // reading that singleton.
                CameraFilterData.SHARED_INSTANCE.setDeviceId(deviceId);
                DeviceSettings deviceSettings = mDevice.getSettings();

                // Without settings, mMicSettings stays null, which makes onProgressChanged skip
                // sending updates.
                if (deviceSettings != null) {
                    mMicSettings = deviceSettings.getMicSettings();
                    isEventEnabled = mMicSettings.isEventsEnabled();
                    mEventSensitivity = mMicSettings.getEventSensitivity();
                }
                LogUtils.println(TAG, "DeviceAlias " + mDeviceAlias + " DeviceId " + deviceId + "isEventsEnabled " + isEventEnabled);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_alert, container, false);

        audioAlertList = (ListView) rootView.findViewById(R.id.audio_alert_list);

        /*
        * adding header: audio alert
        */
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.audio_alert_header, null);
        audioAlertHeadlineView = (TextView) headerView.findViewById(R.id.audio_alert_headline);
        audioAlertHeadlineView.setText(R.string.audio_detection);

        audioAlertToggle = (AudioAlertToggle) headerView.findViewById(R.id.audio_alert_toggle);
        // Both toggles receive the same device reference, possibly null when the alias was missing
        // or unknown.
        audioAlertToggle.setDevice(mDevice);
        mAudioAlertMessageView = (TextView) headerView.findViewById(R.id.audio_alert_message);
        audioAlertList.addHeaderView(headerView);

        /*
        * adding footer: audio mobile notification
        */
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.fragment_audio_alert_footer, null);
        notificationHeadlineView = (TextView) mFooterView.findViewById(R.id.notification_headline);
        notificationHeadlineView.setText(R.string.audio_mobile_notification);
        notificationToggle = (NotificationToggle) mFooterView.findViewById(R.id.notification_toggle);
        notificationToggle.setDevice(mDevice);


        /*
        * adding footer: slider
        */

        mFooterViewSlider = getActivity().getLayoutInflater().inflate(R.layout.camera_settings_list_slider_type, null);
        sensitivityTextView = (TextView) mFooterViewSlider.findViewById(R.id.settings_headline);
        sensitivityTextView.setText(R.string.audio_alert_sensitivity_slider);
        sensitivityLevelSeek = (SeekBar) mFooterViewSlider.findViewById(R.id.speaker_volume_seekbar);
        // The slider range is 0 to 5. Progress is set before the listener is attached, so showing
        // the stored value sends no update.
        sensitivityLevelSeek.setMax(5);
        sensitivityLevelSeek.setProgress(mEventSensitivity);
        sensitivityLevelSeek.setOnSeekBarChangeListener(this);
        // Header and footers are added before setAdapter, the order older ListView versions
        // require.
        audioAlertList.addFooterView(mFooterView);
        audioAlertList.addFooterView(mFooterViewSlider);


        /*
        * If audio alert mode is on, show the footers
        * If audio alert mode is off, show the audio alert message instead
        * */
        if (!isEventEnabled) {
            mFooterView.setVisibility(View.GONE);
            mFooterViewSlider.setVisibility(View.GONE);

        } else {
            mAudioAlertMessageView.setVisibility(View.GONE);
        }

        audioAlertList.setAdapter(mAdapter);

        return rootView;
    }

    // handle audio alert toggle change.
    public void onEvent(CCAudioAlertToggleEvent evt) {
        // Modes are compared ignoring case; any string other than the two toggle modes leaves the
        // views unchanged.
        if (evt.getMode().equalsIgnoreCase(AudioAlertToggle.ON_MODE)) {
            mAudioAlertMessageView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.VISIBLE);
            mFooterViewSlider.setVisibility(View.VISIBLE);
            LogUtils.println(TAG, "Audio Alert mode on");
        } else if (evt.getMode().equalsIgnoreCase(AudioAlertToggle.OFF_MODE)) {
            mAudioAlertMessageView.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.GONE);
            mFooterViewSlider.setVisibility(View.GONE);
            LogUtils.println(TAG, "Audio Alert mode off");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop limit event delivery to the started
        // state.
        EventBus.getDefault().register(this);
        LogUtils.println(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // When the session has ended, the activity is finished with FINISH_KICKOUT so the caller
        // can react to the logout.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }
        LogUtils.println(TAG, "onStop");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtils.println(TAG, "Progress " + progress);
        if (mMicSettings != null) {
            // Each device-info replaces the device's settings, so the current ones are taken.
            mMicSettings = mDevice.getSettings().getMicSettings();
            mMicSettings.setEventSensitivity(progress);
            DevicesManager.getInstance().updateDevice(mDevice, this);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Results are only logged; on failure the slider keeps the unsent value.
     */
    @Override
    public void onDeviceUpdated(String device) {
        LogUtils.println(TAG, "Device Updated");
    }

    @Override
    public void onDeviceUpdateFailed(int responseCode, ErrorResponse error) {
        LogUtils.println(TAG, "Device Update failed errorResponse " + error);
    }
}
