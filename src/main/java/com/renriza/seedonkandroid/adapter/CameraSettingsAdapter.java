/*
 * Backs the camera settings list: rows of type "slider" show a speaker volume SeekBar, and rows of
 * type "text" show a headline and a description. The device is found from the alias held in
 * CameraFilterData, and its speaker capabilities and settings are read once in the constructor.
 * Binding a slider row makes its SeekBar the one the adapter drives, and init then sets that
 * SeekBar's range and value. The end of a drag, or a volume key passed to controlSpeakerVolume,
 * writes the new volume into the device's speaker settings and sends it with
 * DevicesManager.updateDevice.
 */
package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SpeakerCapabilities;
import com.renriza.mobilesdk.SpeakerSettings;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.CameraSettingsActivity;
import com.renriza.seedonkandroid.model.CameraFilterData;
import com.renriza.seedonkandroid.model.CameraSettingsModel;

import java.util.ArrayList;

public class CameraSettingsAdapter extends BaseAdapter implements
        SeekBar.OnSeekBarChangeListener, DevicesManager.DeviceUpdateListener {

    private static final String TAG = CameraSettingsActivity.class
            .getSimpleName();
    private ArrayList<CameraSettingsModel> mSettingsModels = new ArrayList<CameraSettingsModel>();

    /**
     * The SeekBar of the slider row bound most recently; it is null until getView has bound a
     * slider row.
     */
    private SeekBar mSpeakerVolumeSeek;

    private Device mDevice;
    private SpeakerCapabilities mSpeakerCapabilities;
    private SpeakerSettings mSpeakerSettings;

    private Context mContext;
    private final int ITEM_VIEW_TYPE_COUNT = 2;
    private final int ITEM_VIEW_TYPE_SLIDER = 0;
    private final int ITEM_VIEW_TYPE_TEXT = 1;

    /**
     * The alias in CameraFilterData must name a known device, because mDevice is used without a
     * null check.
     */
    public CameraSettingsAdapter(Context context,
            ArrayList<CameraSettingsModel> settingsModels) {

        mContext = context;
        // The rows are copied, so changes to the caller's list do not affect this adapter.
        mSettingsModels.addAll(settingsModels);

        // Initialize device and speaker variables
        String deviceAlias = CameraFilterData.SHARED_INSTANCE.getDeviceAlias();
        mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        mSpeakerCapabilities = mDevice.getCapabilities()
                .getSpeakerCapabilities();
        mSpeakerSettings = mDevice.getSettings().getSpeakerSettings();
    }

    public void updateItems(ArrayList<CameraSettingsModel> updateSettingsModel) {
        Log.d(this.getClass().getSimpleName(), "In updateItems");
        // The rows are replaced but observers are not notified; the ListView shows the new rows
        // only after notifyDataSetChanged is called.
        mSettingsModels.clear();

        mSettingsModels.addAll(updateSettingsModel);

        Log.d(this.getClass().getSimpleName(), "UPDATE LIST SIZE" + mSettingsModels.size());

    }

    @Override
    public int getCount() {
        return mSettingsModels == null ? 0 : mSettingsModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mSettingsModels == null ? null : mSettingsModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(this.getClass().getSimpleName(), "In getView Method");

        // Getting the data model for the row
        CameraSettingsModel model = (CameraSettingsModel) getItem(position);
        int type = getItemViewType(position);

        switch (type) {
            case ITEM_VIEW_TYPE_SLIDER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.camera_settings_list_slider_type, parent,
                            false);
                }

                TextView headLineText = (TextView) convertView
                        .findViewById(R.id.settings_headline);
                headLineText.setText(model.getHeadLine());
                mSpeakerVolumeSeek = (SeekBar) convertView
                        .findViewById(R.id.speaker_volume_seekbar);
                // init runs before the listener is attached here; on a recycled row the listener
                // is already set, and onProgressChanged only logs.
                init();
                mSpeakerVolumeSeek.setOnSeekBarChangeListener(this);
                break;

            case ITEM_VIEW_TYPE_TEXT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.camera_settings_list_item, parent, false);
                }

                TextView itemHeadLineText = (TextView) convertView
                        .findViewById(R.id.settings_item_headeline);

                TextView itemHeadLineDescp = (TextView) convertView
                        .findViewById(R.id.settings_item_descp);

                itemHeadLineText.setText(model.getHeadLine());
                itemHeadLineDescp.setText(model.getDescription());
                Log.d(this.getClass().getSimpleName(), model.getDescription());
                break;

        }

        return convertView;

    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are matched ignoring case; a type that is neither "slider" nor "text" falls
        // through to BaseAdapter's 0, which equals ITEM_VIEW_TYPE_SLIDER. Every model's type must
        // be non-null.
        CameraSettingsModel model = (CameraSettingsModel) getItem(position);
        if (model != null) {
            if (model.getType().equalsIgnoreCase("slider")) {
                return ITEM_VIEW_TYPE_SLIDER;
            } else if (model.getType().equalsIgnoreCase("text")) {
                return ITEM_VIEW_TYPE_TEXT;
            }

        }
        return super.getItemViewType(position);
    }

    public void init() {

        // With no device or no speaker capabilities, the SeekBar keeps the values from its layout;
        // missing speaker settings show volume 0 on the device's range.
        if (mDevice != null && mSpeakerCapabilities != null) {
            // Get camera values
            int maxVolume = mSpeakerCapabilities.getVolumeMax();
            int currentVolume = 0;
            if (mSpeakerSettings != null)
                currentVolume = mSpeakerSettings.getVolume();

            // Set values to views
            mSpeakerVolumeSeek.setMax(maxVolume);
            mSpeakerVolumeSeek.setProgress(currentVolume);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        LogUtils.println(TAG, "Progress " + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        Log.d(this.getClass().getSimpleName(), "onStartTrackingTouch");

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (mDevice != null && mSpeakerCapabilities != null) {

            int currentVolume = seekBar.getProgress();
            // Nothing is sent while mSpeakerSettings is null, which is the case when the device
            // had no speaker settings at construction.
            if (mSpeakerSettings != null) {
                // Each device-info replaces the device's settings, so the current ones are taken.
                mSpeakerSettings = mDevice.getSettings().getSpeakerSettings();
                mSpeakerSettings.setVolume(currentVolume);
                LogUtils.println("Current Volume " + currentVolume);
                // The result comes back to this adapter through onDeviceUpdated or
                // onDeviceUpdateFailed.
                DevicesManager.getInstance().updateDevice(mDevice, this);
            }

        }

    }

    /**
     * A volume key's down event moves the slider one key step (the SeekBar's own), up or down, and
     * sends the volume as the end of a drag does. Its up event changes nothing.
     */
    public void controlSpeakerVolume(KeyEvent event) {
        // mSpeakerVolumeSeek must already have been bound by getView. Any key code other than
        // VOLUME_UP lowers the volume, and incrementProgressBy keeps the progress between 0 and
        // max, so pressing up at max sends the same volume again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int step = mSpeakerVolumeSeek.getKeyProgressIncrement();
            mSpeakerVolumeSeek.incrementProgressBy(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? step : -step);
            onStopTrackingTouch(mSpeakerVolumeSeek);
        }
    }

    @Override
    public void onDeviceUpdated(String alias) {
        LogUtils.println("Device Successfully Updated");

    }

    @Override
    public void onDeviceUpdateFailed(int errorCode, ErrorResponse error) {

    }

}
