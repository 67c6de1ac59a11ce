/*
 * Backs a list of events, each row showing an icon glyph, a description and a lower-case clock
 * time. Rows for MOTION_MJPEG and MOTION_MP4 events use a layout with a snapshot image, and all
 * other rows use a plain layout. Because getViewTypeCount and getItemViewType report these two
 * view types, the list recycles a row only into a row of the same kind. getView inflates a row and
 * caches its child views in a ViewHolder stored as the view's tag, then bindData reads that tag to
 * fill in the text, the time and an icon that findFontChar picks from the event type and category.
 */
package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renriza.mobilesdk.Event;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.model.EventItem;
import com.renriza.seedonkandroid.view.TendTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends BaseAdapter {
    private static final String TAG = EventListAdapter.class.getSimpleName();

    /**
     * The constructor replaces this with the caller's list, which is shared rather than copied;
     * getCount and getItem treat a null list as empty.
     */
    private List<EventItem> eventList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private static final int HAS_SNAPSHOT = 0;
    private static final int NO_SNAPSHOT = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Shared by all instances and uses the default locale; in an English locale a time of 15:05
     * formats as "3:05 PM".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public EventListAdapter(Context context, List<EventItem> data) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        eventList = data;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 (HAS_SNAPSHOT) or 1 (NO_SNAPSHOT), which must stay below TYPE_COUNT because
        // the list uses the value to pick a pool of recycled views.
        return hasSnapshot(position);
    }

    @Override
    public int getCount() {
        return eventList == null ? 0 : eventList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is outside
        // 0..size-1.
        return eventList == null || position < 0 || position >= eventList.size() ? null : eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Only a newly inflated row needs its holder set up. A recycled convertView already
        // carries its ViewHolder tag and, because recycling is done by view type, already has the
        // matching layout.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            if (NO_SNAPSHOT == getItemViewType(position)) {
                view = inflater.inflate(R.layout.event_list_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.event_list_item_with_snapshot, parent, false);
                holder.snapshot = (ImageView) view.findViewById(R.id.snapshot);
            }
            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            boolean is7inchTabletSize = context.getResources().getBoolean(R.bool.is7inchTablet);
            // isTablet is tested first, so a device flagged as both kinds of tablet gets the
            // 400-pixel left margin on the icon line rather than 200; setMargins takes pixels.
            if (isTablet) {
                LinearLayout eventItemLine = (LinearLayout) view.findViewById(R.id.icon_line);
                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lparam.setMargins(400, 0, 0, 0);
                eventItemLine.setLayoutParams(lparam);
            }
            else if (is7inchTabletSize) {
                LinearLayout eventItemLine = (LinearLayout) view.findViewById(R.id.icon_line);
                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lparam.setMargins(200, 0, 0, 0);
                eventItemLine.setLayoutParams(lparam);
            }
            holder.icon = (TendTextView) view.findViewById(R.id.eventIcon);
            holder.timeText = (TextView) view.findViewById(R.id.time);
            holder.descText = (TextView) view.findViewById(R.id.desc);
            holder.line = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        // Runs for new and recycled rows alike, so each reuse overwrites the previous item's text
        // and icon.
        view = bindData(view, position);
        return view;
    }

    private int hasSnapshot(int position) {
        // A position whose item is null, or whose type is not one of the two video motion types,
        // counts as a plain row.
        int ret = NO_SNAPSHOT;

        if (eventList != null) {
            EventItem item = eventList.get(position);
            if (item != null) {
                if (Event.Type.MOTION_MJPEG == item.getType() || Event.Type.MOTION_MP4 == item.getType()) {
                    ret = HAS_SNAPSHOT;
                }
            }
        }
        return ret;
    }

    private View bindData(View view, int position) {
        if (eventList != null) {
            EventItem item = eventList.get(position);
            if (item != null) {
                Object tag = view.getTag();
                if (tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) tag;
                    holder.descText.setText(item.getDescription());

                    String time = timeFormat.format(item.getTime());
                    // For example, "3:05 PM" becomes "3:05 pm"; locales with other markers keep
                    // the formatted text as it is.
                    holder.timeText.setText(time.replace("AM", "am").replace("PM", "pm"));

                    holder.icon.setText(view.getContext().getString(findFontChar(item)));
                }
            }
        }
        return view;
    }

    /**
     * Maps an event's type, and for a log entry its category, to a string resource id. Both video
     * motion types share one glyph and audio-only events get another, while any other type is
     * logged and yields -1.
     */
    private int findFontChar(EventItem item) {
        int fontChar = -1;

        if(Event.Type.MOTION_MJPEG == item.getType() ||  Event.Type.MOTION_MP4 == item.getType()) {
            fontChar = R.string.font_video;
        }
        else if(Event.Type.AUDIO_DATAONLY == item.getType()) {
            fontChar = R.string.font_audio;
        }
        else if(Event.Type.LOG_ENTRY == item.getType()) {
                String category = item.getCategory();
                // A LOG_ENTRY with a null category gets the generic log glyph too.
                fontChar = R.string.icon_log_entry;
                if(category != null) {
                    // Only the three baby.* categories below get their own glyph; "baby.log" and
                    // any unrecognised category keep the generic log glyph.
                    switch (category) {
                        case "baby.feeding":
                            fontChar = R.string.font_icon_feeding_circled;
                            break;
                        case "baby.diaper":
                            fontChar = R.string.font_icon_diaper;
                            break;
                        case "baby.sleep":
                            fontChar = R.string.font_asleep;
                            break;
                        case "baby.log":
                            fontChar = R.string.icon_log_entry;
                            break;
                        default:
                            fontChar = R.string.icon_log_entry;
                            break;
                    }
                }
            }
            else {
          Log.e(TAG, "getFontChar: passed type is unexpected or null, returning -1");
        }
        return fontChar;
    }

    /**
     * Caches a row's child views so that binding avoids repeated findViewById lookups; snapshot is
     * set only for rows inflated from the snapshot layout.
     */
    static class ViewHolder {
        int position;
        TendTextView icon;
        TextView descText;
        TextView timeText;
        ImageView snapshot;
        View line;
    }
}
