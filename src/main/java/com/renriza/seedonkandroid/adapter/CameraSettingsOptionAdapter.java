package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.CameraOptionActivity;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

import java.util.ArrayList;

/**
 * Custom ArrayAdapter to display items in select dialog for NIGHT VISION, TIMEZONE and ROTATION option.
 */
public class CameraSettingsOptionAdapter extends ArrayAdapter<String> {
    /**
     * NIGHT_VISION_MODE checks the night vision preference, TIME_ZONE_MODE the timezone and
     * ROTATION_MODE the rotation (CameraOptionActivity's modes). Any other value checks no row.
     */
    private int mMode;
    private ArrayList<String> mOptionList;
    private Context mContext;

    public CameraSettingsOptionAdapter(Context context, ArrayList<String> objects, int mode) {
        super(context, R.layout.settings_option_item, android.R.id.text1, objects);
        mOptionList = objects;
        mContext = context;
        mMode = mode;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_option_item, parent, false);
        }

        CheckedTextView txtViewName = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        // The typeface is loaded from assets on every getView call.
        Typeface textTypeface = Typeface.createFromAsset(
                mContext.getAssets(), "fonts/nobel-light/Font Bureau - Nobel-Light.ttf");


        String titleStr = mOptionList.get(position);
        if (!TextUtils.isEmpty(titleStr)) {
            SpannableStringBuilder ss = new SpannableStringBuilder(titleStr);
            ss.setSpan(new TendTypefaceSpan("", textTypeface), 1,
                    titleStr.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            txtViewName.setText(ss);
        }

        switch (mMode) {
            case CameraOptionActivity.NIGHT_VISION_MODE:
                // The row whose text matches the stored preference, ignoring case, is marked
                // checked. This requires the parent to be a ListView. Rows are only ever set
                // checked here, never cleared.
                if (SharedPrefsHelper.getNightVisionMode(mContext).equalsIgnoreCase(mOptionList.get(position))) {
                    ((ListView) parent).setItemChecked(position, true);
                }
                break;

            case CameraOptionActivity.TIME_ZONE_MODE:
                if (SharedPrefsHelper.getTimezone(mContext).equalsIgnoreCase(mOptionList.get(position))) {
                    ((ListView) parent).setItemChecked(position, true);
                }
                break;

            case CameraOptionActivity.ROTATION_MODE:
                if (SharedPrefsHelper.getRotationMode(mContext).equalsIgnoreCase(mOptionList.get(position))) {
                    ((ListView) parent).setItemChecked(position, true);
                }
                break;
        }


        // A styled title is kept as it is; for a null or empty one, ArrayAdapter builds the
        // returned row on the same convertView and sets text1 to the item's string.
        return TextUtils.isEmpty(titleStr) ? super.getView(position, convertView, parent) : convertView;
    }
}
