/*
 * Shows the feeding choices from the feeding_option string array as a list. A tap maps the chosen
 * label to a fixed feeding code and posts it under the "baby.feeding" event through the shared
 * ControlsState instance, after which the hosting activity closes. The list view is bound in
 * onCreateView and the adapter is attached in onActivityCreated. Stopping while logged out
 * finishes the activity with the kick-out result.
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

public class FeedingFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = FeedingFragment.class.getSimpleName();
    private ListView mOptionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.println(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_logging_option, container, false);
        mOptionList = (ListView) rootView.findViewById(R.id.logging_option_list);
        mOptionList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs on each stop. A user who is no longer logged in has the activity closed with
        // HomeActivity.FINISH_KICKOUT as its result.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Row order matches the order of entries in the feeding_option array.
        ArrayList<String> displayArray = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.feeding_option)));

        BabyLoggingOptionAdapter adapter = new BabyLoggingOptionAdapter(
                getActivity(), displayArray, 0);
        mOptionList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The label is taken from the row's text1 view, which the adapter's row layout has to
        // provide.
        TextView logInfoView = (TextView)view.findViewById(android.R.id.text1);

        // Lower-cased first; any label that matches none of the three strings below is posted as
        // this lower-cased text.
        String logCode = logInfoView.getText().toString().toLowerCase();

        // Each comparison ignores case against a string resource. A label equal to the solid food,
        // formula or breastmilk string becomes "solid", "formula" or "breastmilk", and the first
        // match wins.
        if(logCode.equalsIgnoreCase(getString(R.string.baby_feed_solid_food))){
            logCode = "solid";
        } else if (logCode.equalsIgnoreCase(getString(R.string.baby_feed_formula))) {
            logCode = "formula";
        } else if (logCode.equalsIgnoreCase(getString(R.string.baby_feed_breastmilk))) {
            logCode = "breastmilk";
        }
        postFeedingEventToServer(logCode);
        // The activity closes right after the post call, so every tap records one feeding and
        // leaves.
        getActivity().finish();
    }

    public void postFeedingEventToServer(String logCode) {
        ControlsState.SHARED_INSTANCE.postEventInfoToServer("baby.feeding", logCode);
    }
}
