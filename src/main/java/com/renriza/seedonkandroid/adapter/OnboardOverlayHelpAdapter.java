package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.OnboardOverlayHelpDialogFragment;

/**
 * The five pages of the first-run help overlay on Home, each an onboard_overlay_help_page with
 * one hint (R.array.onboard_overlay_help_texts) and the onboard_overlay_help_button, whose clicks
 * go to the dialog fragment (next page, or close on the last one).
 */
public class OnboardOverlayHelpAdapter extends PagerAdapter {

    /**
     * The dialog has five page bullets and treats page index 4 as the last page.
     */
    private static final int PAGE_COUNT = 5;

    private final Context mContext;
    private final View.OnClickListener mButtonListener;
    private final String[] mHelpTexts;

    public OnboardOverlayHelpAdapter(Context context, OnboardOverlayHelpDialogFragment fragment) {
        mContext = context;
        mButtonListener = fragment;
        mHelpTexts = context.getResources().getStringArray(R.array.onboard_overlay_help_texts);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = LayoutInflater.from(mContext).inflate(R.layout.onboard_overlay_help_page, container, false);
        TextView helpText = (TextView) pageView.findViewById(R.id.onboard_overlay_help_text);
        helpText.setText(position < mHelpTexts.length ? mHelpTexts[position] : "");
        Button button = (Button) pageView.findViewById(R.id.onboard_overlay_help_button);
        button.setText(position == PAGE_COUNT - 1 ? R.string.onboard_overlay_help_done : R.string.onboard_overlay_help_next);
        button.setOnClickListener(mButtonListener);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
