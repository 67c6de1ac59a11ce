package com.renriza.seedonkandroid.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.CameraOptionActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.adapter.CameraSettingsOptionAdapter;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Lets the user pick the camera's time zone (CameraOptionActivity, time zone mode). Each row is a
 * zone's display name, e.g. "Pacific Standard Time", one row per name, ordered by UTC offset.
 * A tap sends the zone id to the camera and stores the name under the "timezone" preference,
 * which CameraSettingsActivity shows; then the screen closes. getTimeZoneDisplayName also works on
 * a fragment that was never added.
 */
public class TimezoneFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = TimezoneFragment.class.getSimpleName();

    /** Zone ids of these regions are listed; the others are aliases such as "US/Pacific". */
    private static final String[] REGIONS = {"Africa/", "America/", "Antarctica/", "Asia/", "Atlantic/",
            "Australia/", "Europe/", "Indian/", "Pacific/"};

    private ListView mTimezoneList;
    private Device mDevice;
    private final List<String> mZoneIds = new ArrayList<String>();
    private final ArrayList<String> mZoneNames = new ArrayList<String>();

    /**
     * The name the time zone list and the camera settings show for a zone id, e.g.
     * "America/Los_Angeles" gives "Pacific Standard Time" (the standard-time name, all year).
     * An unknown id gives the name of GMT; null or "" gives "".
     */
    public String getTimeZoneDisplayName(String zoneId) {
        if (TextUtils.isEmpty(zoneId)) {
            return "";
        }
        return TimeZone.getTimeZone(zoneId).getDisplayName(false, TimeZone.LONG, Locale.getDefault());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String currentZoneId = null;
        Bundle bundle = getArguments();
        if (bundle != null && DevicesManager.getInstance() != null) {
            String deviceAlias = bundle.getString("renrizaDeviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            LogUtils.println(TAG, "deviceAlias " + deviceAlias);
            if (mDevice != null && mDevice.getSettings() != null) {
                currentZoneId = mDevice.getSettings().getTimezone();
            }
        }
        loadZones(currentZoneId);
    }

    /**
     * Fills mZoneIds/mZoneNames with one zone per display name. Where several zones share a name,
     * the camera's current zone is kept, then the phone's, then the first by id.
     */
    private void loadZones(String currentZoneId) {
        String phoneZoneId = TimeZone.getDefault().getID();
        Map<String, TimeZone> zonesByName = new LinkedHashMap<String, TimeZone>();
        for (String id : TimeZone.getAvailableIDs()) {
            if (!isRegionZone(id)) {
                continue;
            }
            String name = getTimeZoneDisplayName(id);
            TimeZone kept = zonesByName.get(name);
            if (kept == null || id.equals(currentZoneId)
                    || (id.equals(phoneZoneId) && !kept.getID().equals(currentZoneId))) {
                zonesByName.put(name, TimeZone.getTimeZone(id));
            }
        }

        List<TimeZone> zones = new ArrayList<TimeZone>(zonesByName.values());
        Collections.sort(zones, new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone lhs, TimeZone rhs) {
                if (lhs.getRawOffset() != rhs.getRawOffset()) {
                    return lhs.getRawOffset() < rhs.getRawOffset() ? -1 : 1;
                }
                return getTimeZoneDisplayName(lhs.getID()).compareTo(getTimeZoneDisplayName(rhs.getID()));
            }
        });

        mZoneIds.clear();
        mZoneNames.clear();
        for (TimeZone zone : zones) {
            mZoneIds.add(zone.getID());
            mZoneNames.add(getTimeZoneDisplayName(zone.getID()));
        }
    }

    private static boolean isRegionZone(String id) {
        for (String region : REGIONS) {
            if (id.startsWith(region)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_option, container, false);
        mTimezoneList = (ListView) rootView.findViewById(R.id.option_list);
        mTimezoneList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTimezoneList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // TIME_ZONE_MODE: the adapter checks the row equal to the stored "timezone" name.
        CameraSettingsOptionAdapter adapter = new CameraSettingsOptionAdapter(getActivity(), mZoneNames, CameraOptionActivity.TIME_ZONE_MODE);
        mTimezoneList.setAdapter(adapter);
        int selected = mZoneNames.indexOf(SharedPrefsHelper.getTimezone(getActivity()));
        if (selected >= 0) {
            mTimezoneList.setSelection(selected);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Result code 2 tells the calling activity that the user is no longer logged in.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String zoneId = mZoneIds.get(position);
        String zoneName = mZoneNames.get(position);
        LogUtils.println(TAG, "Time zone picked: " + zoneId + " (" + zoneName + ")");
        SharedPrefsHelper.setTimeZone(getActivity(), zoneName);
        // Does nothing without a device.
        ControlsState.SHARED_INSTANCE.setTimeZone(mDevice, zoneId);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
