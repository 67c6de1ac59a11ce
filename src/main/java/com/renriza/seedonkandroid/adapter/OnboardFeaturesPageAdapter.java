package com.renriza.seedonkandroid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.OnboardFeaturesFragment;
import com.renriza.seedonkandroid.model.OnboardFeaturePagesEnum;

/**
 * Pages of the welcome feature tour, one per OnboardFeaturePagesEnum value in order, each an
 * onboard_feature_page with the page's title and text. The buttons and bullets belong to the
 * hosting OnboardFeaturesFragment, not to the pages.
 */
public class OnboardFeaturesPageAdapter extends PagerAdapter {

    private final Context mContext;

    /**
     * @param fragment the hosting tour; the pages have no controls of their own to route to it
     */
    public OnboardFeaturesPageAdapter(Context context, OnboardFeaturesFragment fragment) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return OnboardFeaturePagesEnum.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OnboardFeaturePagesEnum page = OnboardFeaturePagesEnum.values()[position];
        View pageView = LayoutInflater.from(mContext).inflate(R.layout.onboard_feature_page, container, false);
        ((TextView) pageView.findViewById(R.id.onboard_feature_title)).setText(page.getTitleResId());
        ((TextView) pageView.findViewById(R.id.onboard_feature_text)).setText(page.getTextResId());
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
