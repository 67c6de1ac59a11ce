/*
 * Shows baby log entries in a list, each row with an icon text and a title taken from a
 * BabyLoggingModel. Rows are read from the adapter's own copy of the list passed at construction.
 */
package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.model.BabyLoggingModel;

import java.util.ArrayList;

public class BabyLoggingAdapter extends BaseAdapter {
    private static final String TAG = BabyLoggingAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Filled once from the constructor's list, so later changes to the caller's list do not appear
     * here; the no-argument constructor leaves this list empty and mContext null.
     */
    private ArrayList<BabyLoggingModel> logItemList = new ArrayList<BabyLoggingModel>();

    public BabyLoggingAdapter() {
    }

    public BabyLoggingAdapter(Context context, ArrayList<BabyLoggingModel> logList) {
        mContext = context;
        logItemList.addAll(logList);
    }

    @Override
    public int getCount() {
        return logItemList == null ? 0 : logItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return logItemList == null ? null : logItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BabyLoggingModel logItem = (BabyLoggingModel) getItem(position);
        // A recycled row is reused as it is, since every row shares one layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.baby_logging_item, parent, false);
        }

        TextView logIconText = (TextView) convertView.findViewById(R.id.logging_icon_text);
        TextView itemHeadLineText = (TextView) convertView.findViewById(R.id.logging_tittle_text);

        // The model at position must be non-null, because its icon and title are read without a
        // check.
        logIconText.setText(logItem.getLogIcon());
        itemHeadLineText.setText(logItem.getTittle());

        return convertView;
    }
}
