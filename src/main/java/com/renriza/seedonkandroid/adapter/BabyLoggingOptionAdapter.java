/*
 * Lists logging option strings in rows whose text, from the second character on, is drawn in the
 * Nobel-Light asset font through TendTypefaceSpan.
 */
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
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;

import java.util.ArrayList;

public class BabyLoggingOptionAdapter extends ArrayAdapter<String> {
    private int mMode;
    private ArrayList<String> mOptionList;
    private Context mContext;

    public BabyLoggingOptionAdapter(Context context, ArrayList<String> objects, int mode) {
        super(context, R.layout.logging_option_item, android.R.id.text1, objects);
        // This is the same list object given to ArrayAdapter, so the adapter's items and
        // mOptionList stay in step.
        mOptionList = objects;
        mContext = context;
        mMode = mode;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.logging_option_item, parent, false);
        }
        TextView txtViewName = (TextView) convertView
                .findViewById(android.R.id.text1);
        // The typeface is loaded from assets again on every getView call.
        Typeface textTypeface = Typeface.createFromAsset(
                mContext.getAssets(), "fonts/nobel-light/Font Bureau - Nobel-Light.ttf");


        String titleStr = mOptionList.get(position);
        // A null or empty title is not styled.
        if (!TextUtils.isEmpty(titleStr)) {
            SpannableStringBuilder ss = new SpannableStringBuilder(titleStr);
            // The span starts at index 1, so the first character keeps the TextView's own
            // typeface: for "Bottle", "B" stays as it is and "ottle" uses Nobel-Light, and a
            // one-character title gets an empty span. SPAN_EXCLUSIVE_INCLUSIVE makes text later
            // inserted at the end join the span.
            ss.setSpan(new TendTypefaceSpan("", textTypeface), 1,
                    titleStr.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            txtViewName.setText(ss);
        }

        // A styled title is kept as it is; for a null or empty one, ArrayAdapter builds the
        // returned row on the same convertView and sets text1 to the item's string.
        return TextUtils.isEmpty(titleStr) ? super.getView(position, convertView, parent) : convertView;
    }
}
