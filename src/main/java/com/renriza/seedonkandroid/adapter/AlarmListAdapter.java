/*
 * Binds a list of reminder models to list rows. The list is held by reference. getCount and
 * getItem read it directly, getItemId takes each reminder's own id, and getView either inflates a
 * row or reuses one. A reused row finds its text views again through a ViewHolder kept in its tag.
 */
package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.model.AlarmModel;
import com.renriza.seedonkandroid.util.Utils;

import java.util.List;

/**
 * Shows the stored reminders (AlarmModel) in log_list_item rows: the text in log_text and the
 * time in log_time_text. Disabled reminders are dimmed. A null list (AlarmDBHelper's answer when
 * there are no reminders) shows as empty.
 */
public class AlarmListAdapter extends BaseAdapter
{
    /**
     * Enabled rows are drawn at full opacity (1.0), disabled ones at 40%.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    private Context mContext;
    private List<AlarmModel> mAlarms;

    public AlarmListAdapter(Context context, List<AlarmModel> alarms)
    {
        mContext = context;
        mAlarms = alarms;
    }

    /**
     * Replaces the list by reference; call notifyDataSetChanged afterwards. null means no
     * reminders.
     */
    public void setAlarms(List<AlarmModel> alarms)
    {
        mAlarms = alarms;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so getView is never asked for a position.
        return mAlarms == null ? 0 : mAlarms.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mAlarms == null ? null : mAlarms.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        AlarmModel alarm = (AlarmModel) getItem(position);
        // Because hasStableIds returns true, each reminder's id must stay with it across data
        // changes; position is only a fallback when there is no list.
        return alarm == null ? position : alarm.id;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.log_list_item, parent, false);

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.log_text);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.log_time_text);

            // The holder rides on the row, so a recycled row skips findViewById; every row this
            // adapter creates carries one.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AlarmModel alarm = (AlarmModel) getItem(position);
        if (alarm != null)
        {
            viewHolder.nameText.setText(alarm.name);
            viewHolder.timeText.setText(Utils.convertTimeTo12Hours(alarm.timeHour, alarm.timeMinute));
            // Alpha is set on every bind because a recycled row may still hold the dimmed alpha of
            // the reminder it showed before.
            convertView.setAlpha(alarm.isEnabled ? 1.0f : DISABLED_ALPHA);
        }

        return convertView;
    }

    private static class ViewHolder
    {
        TextView nameText;
        TextView timeText;
    }
}
