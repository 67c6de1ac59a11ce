/*
 * Shows a list of LogModel entries, one log_list_item row per entry with its time and description.
 * The list comes from the two-argument constructor or from setLogModels, and getView reuses each
 * row's cached TextViews through a ViewHolder stored as the view's tag.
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
import com.renriza.seedonkandroid.model.LogModel;

import java.util.List;

public class LogAdapter extends BaseAdapter
{
    private final String TAG = LogAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * This is null until a list is supplied, and while it is null getCount reports 0 and getItem
     * returns null.
     */
    private List<LogModel> mLogModelList;

    /**
     * Convenience constructor for initializing the adapter context.
     *
     * @param context
     */
    public LogAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Convenience constructor for initializing the adapter context and log list of interactions.
     *
     * @param context
     * @param logModelList
     */
    public LogAdapter(Context context, List<LogModel> logModelList)
    {
        mContext = context;
        mLogModelList = logModelList;
    }

    /**
     * Sets the log adapter with a list of available log items.
     *
     * @param logModelList
     */
    public void setLogModels(List<LogModel> logModelList)
    {
        // Only swaps the reference; the attached list view shows the new entries after the caller
        // notifies it of the change.
        mLogModelList = logModelList;
    }

    @Override
    public int getCount()
    {
        return mLogModelList == null ? 0 : mLogModelList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mLogModelList == null ? null : mLogModelList.get(position);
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
        // A new row is inflated and tagged only when the list has no recycled view to offer; a
        // recycled row already holds its ViewHolder.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.log_list_item, parent, false);

            viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.log_text);
            viewHolder.timestampText = (TextView) convertView.findViewById(R.id.log_time_text);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LogModel item = (LogModel)getItem(position);
        // Both fields are written to the debug log before they are shown.
        if (item != null)
        {
            Log.d(TAG, item.logDescription);
            Log.d(TAG, item.logTime);
            viewHolder.timestampText.setText(item.logTime);
            viewHolder.descriptionText.setText(item.logDescription);
        }

        return convertView;
    }

    private static class ViewHolder
    {
        TextView timestampText;
        TextView descriptionText;
    }
}
