/*
 * Shows the rotation choices for one camera device, records the current one and sends the user's
 * choice to the device. onCreate resolves the device from the "renrizaDeviceAlias" argument
 * through DevicesManager and keeps its CamSettings and supported rotation list. onStart copies the
 * device's current rotation into SharedPrefsHelper as a label. A row tap stores the tapped label,
 * sets the rotation on CamSettings, asks DevicesManager to update the device and closes the host
 * with RESULT_OK, while the update's outcome reaches only the two log callbacks.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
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
import java.util.List;

public class RotationFragment extends Fragment implements AdapterView.OnItemClickListener, DevicesManager.DeviceUpdateListener {

    private static final String TAG = RotationFragment.class.getSimpleName();
    private ListView mRotationList;
    private List<Device.Rotation> mRotationFeature;
    private CamSettings mCamSettings;
    private Device mDevice;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, with an unknown alias, or with missing settings or capabilities,
        // mCamSettings and mRotationFeature stay null, and onItemClick then only records the label
        // and closes.
        if(bundle != null) {
            String deviceAlias = bundle.getString("renrizaDeviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            LogUtils.println(TAG, "deviceAlias " + deviceAlias);
            if(mDevice != null) {
                DeviceCapabilities deviceCaps = mDevice.getCapabilities();
                DeviceSettings deviceSettings = mDevice.getSettings();
                if(deviceSettings != null && deviceCaps != null) {
                    mCamSettings = deviceSettings.getCamSettings();
                    CamCapabilities camCapabilities = deviceCaps.getCamCapabilities();
                    mRotationFeature = camCapabilities.getRotationList();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_option, container, false);
        mRotationList = (ListView) rootView.findViewById(R.id.option_list);
        mRotationList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A logged-out user is sent back with HomeActivity.FINISH_KICKOUT so the caller can react
        // to the logout.
        if(!AuthenticationManager.getInstance().isLoggedIn()){
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Options come from the R.array.rotations resource in resource order, and single-choice
        // mode lets at most one row be checked.
        mRotationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayList<String> rotationOptions = new ArrayList<>(Arrays.asList((getResources().getStringArray(R.array.rotations))));
        CameraSettingsOptionAdapter adapter = new CameraSettingsOptionAdapter(getActivity(), rotationOptions, CameraOptionActivity.ROTATION_MODE);
        mRotationList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only REGULAR and UPSIDE_DOWN map to a stored label; any other rotation leaves the stored
        // mode as it was.
        if (mCamSettings != null) {
            Device.Rotation rotation = mCamSettings.getRotation();
            switch (rotation) {
                case REGULAR:
                    SharedPrefsHelper.setRotationMode(getActivity(), getString(R.string.rotation_regular));
                    break;

                case UPSIDE_DOWN:
                    SharedPrefsHelper.setRotationMode(getActivity(), getString(R.string.rotation_flip));
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        checkedTextView.setChecked(true);
        SharedPrefsHelper.setRotationMode(getActivity(), checkedTextView.getText().toString());
        String value = checkedTextView.getText().toString();
        // A missing or empty capability list means the device is never asked to change. The switch
        // matches the literal texts "Regular" and "Flip", so a label with any other text still
        // sends the update, with the rotation unchanged.
        if(mRotationFeature != null && !mRotationFeature.isEmpty()) {
            switch (value) {
                case "Regular":
                    mCamSettings.setRotation(Device.Rotation.REGULAR);
                    break;
                case "Flip":
                    mCamSettings.setRotation(Device.Rotation.UPSIDE_DOWN);
                    break;
            }
            DevicesManager.getInstance().updateDevice(mDevice, this);
        }
        // The host closes right after the update request is made, without waiting for
        // onDeviceUpdated or onDeviceUpdateFailed.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onDeviceUpdated(String deviceId) {
        LogUtils.println(TAG, "Device Successfully Updated");
    }

    @Override
    public void onDeviceUpdateFailed(int errorCode, ErrorResponse errorResponse) {
        LogUtils.println(TAG, "Device Update failed, Error response: " + errorResponse);
    }
}
