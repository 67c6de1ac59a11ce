/*
 * Lists sleep options from R.array.sleep_option and posts the chosen one as a "baby.sleep" event
 * through ControlsState, then finishes the activity. The row whose label matches baby_sleep_wake
 * becomes "up", and every other row becomes "down". On stop, a logged-out user causes the activity
 * to finish with the FINISH_KICKOUT result.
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

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.adapter.BabyLoggingOptionAdapter;
import com.renriza.seedonkandroid.model.ControlsState;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A fragment to display a list of sleep options for the user.
 * Based on the user selection, the sleep event is posted to the server.
 *
 */
public class SleepFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = SleepFragment.class.getSimpleName();
    private ListView mOptionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.println(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_logging_option, container, false);
        mOptionList = (ListView)rootView.findViewById(R.id.logging_option_list);
        mOptionList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The string array is copied into a mutable ArrayList for the adapter.
        ArrayList<String> sleepOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sleep_option)));
        BabyLoggingOptionAdapter adapter = new BabyLoggingOptionAdapter(getActivity(),sleepOptions,2);
        mOptionList.setAdapter(adapter);
    }

    @Override
    public void onStop(){
        super.onStop();
        // This runs on every stop. It ends the activity with the kickout result only when
        // AuthenticationManager reports no login.
        if(!AuthenticationManager.getInstance().isLoggedIn()){
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label is read from the row's android.R.id.text1 view, so the adapter's row layout
        // must contain that id.
        TextView logInfoView = (TextView)view.findViewById(android.R.id.text1);
        String logCode = logInfoView.getText().toString();
        // The comparison ignores case. Only the wake label maps to "up", and any other option,
        // including ones added to the array later, maps to "down".
        if(logCode.equalsIgnoreCase(getString(R.string.baby_sleep_wake))){
            logCode="up";
        }else{
            logCode="down";
        }
        postSleepEvenToServer(logCode);
        // The activity finishes right after the post is handed to ControlsState; no result is
        // waited for here.
        getActivity().finish();
    }

    /**
     * Post the sleep event to server from the response selected by user
     * @param logCode response selected by user
     */
    public void postSleepEvenToServer(String logCode){
        // "baby.sleep" is the event type, and logCode ("up" or "down") is its value.
        ControlsState.SHARED_INSTANCE.postEventInfoToServer("baby.sleep", logCode);
    }
}
