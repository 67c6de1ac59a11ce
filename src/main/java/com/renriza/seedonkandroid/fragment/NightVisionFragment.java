/*
 * Lets the user pick a night-vision (IR) mode for one camera. onCreate looks up the device by the
 * alias in the arguments and caches its camera settings and capabilities. onStart copies the
 * camera's current IR mode into preferences as a display string, and the list offers the options
 * in single-choice mode. A tap stores the choice, maps it to an IRMode, sends the device through
 * DevicesManager.updateDevice and finishes with RESULT_OK. onStop finishes the activity once the
 * session has ended.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.CamCapabilities;
import com.renriza.mobilesdk.CamSettings;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.CameraOptionActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.adapter.CameraSettingsOptionAdapter;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class NightVisionFragment extends Fragment implements AdapterView.OnItemClickListener,
        DevicesManager.DeviceUpdateListener {

    private ListView mNightVisionList;
    private static final String TAG = NightVisionFragment.class.getSimpleName();
    /**
     * Null when no arguments were given or no device matches the alias.
     */
    private Device mDevice;
    private CamCapabilities mCamCapabilities;
    /**
     * Stays null unless the device exists; the other handlers skip device work while it is null.
     */
    private CamSettings mCamSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args!=null) {
            String deviceAlias = args.getString("renrizaDeviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            LogUtils.println(TAG, "deviceAlias " + deviceAlias);
        }

        if (mDevice != null) {
            DeviceCapabilities deviceCaps = mDevice.getCapabilities();
            DeviceSettings deviceSettings = mDevice.getSettings();

            // Requiring both keeps mCamSettings and mCamCapabilities either both set or both null.
            if (deviceSettings != null && deviceCaps != null) {
                mCamSettings = deviceSettings.getCamSettings();
                mCamCapabilities = deviceCaps.getCamCapabilities();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_option, container, false);
        mNightVisionList = (ListView) rootView.findViewById(R.id.option_list);
        mNightVisionList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Preferences get the string resource for the current mode, e.g. AUTO stores the
        // night_vision_auto string; with no cached settings, preferences are left unchanged.
        if (mCamSettings != null) {
            final Device.IRMode irMode = mCamSettings.getIrMode();
            switch (irMode) {
                case AUTO:
                    SharedPrefsHelper.setNightVisionMode(getActivity(), getString(R.string.night_vision_auto));
                    break;
                case OFF:
                    SharedPrefsHelper.setNightVisionMode(getActivity(), getString(R.string.night_vision_off));
                    break;
                case ON:
                    SharedPrefsHelper.setNightVisionMode(getActivity(), getString(R.string.night_vision_on));
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // terminate the class if user is not logged in
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            // 2 signals an expired session to the calling activity
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single-choice mode lets the tapped row show as checked.
        mNightVisionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ArrayList<String> mNightOptions = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.night_vision_option)));
        // NIGHT_VISION_MODE selects the night vision option type in the adapter
        CameraSettingsOptionAdapter adapter = new CameraSettingsOptionAdapter(getActivity(),
                mNightOptions, CameraOptionActivity.NIGHT_VISION_MODE);
        mNightVisionList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The tapped row's label is both saved to preferences and used below to pick the mode.
        final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        checkedTextView.setChecked(true);
        Log.d(getClass().getSimpleName(), checkedTextView.getText().toString());
        SharedPrefsHelper.setNightVisionMode(getActivity(), checkedTextView.getText().toString());

        String value = checkedTextView.getText().toString();

        if (mCamCapabilities != null && mCamSettings != null) {

            // Without IR support only a message is logged and the device is not updated, but the
            // activity still finishes with RESULT_OK.
            if (mCamCapabilities.isIrAvailable()) {
                // 0 = on, 1 = off, 2 = auto
                int value1;
                // Matching is exact and case-sensitive, e.g. tapping Auto gives 2, which sets
                // IRMode.AUTO. Any other label gives -1, which matches no case below, so the IR
                // mode is left as it was while updateDevice is still called.
                switch (value) {
                    case "On":
                        value1 = 0;
                        break;
                    case "Off":
                        value1 = 1;
                        break;
                    case "Auto":
                        value1 = 2;
                        break;
                    default:
                        value1 = -1;
                        break;
                }

                switch (value1) {
                    case 0:
                        mCamSettings.setIrMode(Device.IRMode.ON);
                        LogUtils.println("Night Vision On");
                        break;
                    case 1:
                        mCamSettings.setIrMode(Device.IRMode.OFF);
                        LogUtils.println("Night vision off ");
                        break;
                    case 2:
                        mCamSettings.setIrMode(Device.IRMode.AUTO);
                        LogUtils.println("Night Vision Auto");
                        break;
                }
            //send the updated values back to server
            DevicesManager devicesManager = DevicesManager.getInstance();
            // The outcome arrives later in onDeviceUpdated or onDeviceUpdateFailed, which only log
            // it; the activity finishes just below without waiting for either.
            devicesManager.updateDevice(mDevice, this);
            } else {
                LogUtils.println("Your device does not support night Vision");
            }
        }

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onDeviceUpdated(String s) {
        LogUtils.println("Device Successfully Updated");
    }

    @Override
    public void onDeviceUpdateFailed(int i, ErrorResponse errorResponse) {
        LogUtils.println("Device update failed");
    }

}
