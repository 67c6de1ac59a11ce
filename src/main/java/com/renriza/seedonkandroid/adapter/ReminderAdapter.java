/*
 * Lists ReminderEvent entries in the same log_list_item row layout that the log list uses, putting
 * the event description in log_text and its time in log_time_text. The list is set at construction
 * and shared with the caller, and getView keeps each row's TextViews in a ViewHolder tag so they
 * can be reused.
 */
package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.model.ReminderEvent;

import java.util.ArrayList;

public class ReminderAdapter extends BaseAdapter
{
    private final String TAG = ReminderAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * This stays null when the one-argument constructor is used, and getCount and getItem then
     * treat the list as empty; nothing in this class replaces it later.
     */
    private ArrayList<ReminderEvent> mEventModelArrayList;

    /**
     * Convenience constructor for initializing the adapter context.
     *
     * @param context
     */
    public ReminderAdapter(Context context)
    {
        mContext = context;
    }

    public ReminderAdapter(Context context, ArrayList<ReminderEvent> eventModelArrayList)
    {
        mContext = context;
        mEventModelArrayList = eventModelArrayList;
    }

    @Override
    public int getCount()
    {
        return mEventModelArrayList == null ? 0 : mEventModelArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mEventModelArrayList == null ? null : mEventModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // Inflation and view lookup happen once per new row, and recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.log_list_item, parent, false);

            viewHolder.eventDescription = (TextView) convertView.findViewById(R.id.log_text);
            viewHolder.eventTime = (TextView) convertView.findViewById(R.id.log_time_text);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReminderEvent item = (ReminderEvent)getItem(position);

        if (item != null)
        {
            // The time and description are logged at debug level before each bind.
            Log.d(TAG, item.getEventTime());
            Log.d(TAG, item.getEventDescription());
            viewHolder.eventTime.setText(item.getEventTime());
            viewHolder.eventDescription.setText(item.getEventDescription());
        }

        return convertView;
    }

    private static class ViewHolder
    {
        TextView eventDescription;
        TextView eventTime;
    }
}
