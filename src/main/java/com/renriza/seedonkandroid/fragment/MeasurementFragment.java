/*
 * Lists the measurement choices from a string array and, when one is tapped, posts its lowercased
 * label as a measurement event through the shared ControlsState, then finishes the hosting
 * activity.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.adapter.BabyLoggingOptionAdapter;
import com.renriza.seedonkandroid.model.ControlsState;

import java.util.ArrayList;
import java.util.Arrays;

public class MeasurementFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mMeasurementList;
    private static final String TAG = MeasurementFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.println(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_logging_option, container, false);
        mMeasurementList = (ListView) rootView.findViewById(R.id.logging_option_list);
        mMeasurementList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<String> measurementOptions = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.measurement_option)));
        // 3 selects the measurement option type in the adapter
        BabyLoggingOptionAdapter adapter = new BabyLoggingOptionAdapter(getActivity(),
                measurementOptions, 3);
        mMeasurementList.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The label is read from the row's android.R.id.text1 view, so each adapter row must
        // contain that id; the lowercased label is the value that gets posted.
        TextView logInfoView = (TextView) view.findViewById(android.R.id.text1);
        String logCode = logInfoView.getText().toString().toLowerCase();
        postEventLogToServer(logCode);
        // The activity finishes as soon as the post call returns.
        getActivity().finish();
    }

    /**
     * Sends the event with the baby_measurement string as its type and the chosen label as its
     * value.
     */
    public void postEventLogToServer(String measurementValue) {
        ControlsState.SHARED_INSTANCE.postEventInfoToServer
                (getString(R.string.baby_measurement), measurementValue);
    }

}
