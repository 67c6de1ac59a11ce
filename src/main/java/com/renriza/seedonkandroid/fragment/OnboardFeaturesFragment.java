/*
 * Shows a swipeable onboarding feature tour and keeps the page-indicator bullets in step with the
 * selected page. On the last page it hides Skip and shows two buttons instead: one opens
 * WebViewActivity to buy the device, the other gets the user started. Skip, get started and the
 * button clicks handled in onClick all end in performSkip. performSkip clears the first-use flag,
 * launches AccountActivity with an initial page index and finishes the host activity. View lookups
 * wait for onActivityCreated because they read the root view stored in onCreateView. Back steps
 * the pager back one page, or leaves for the home screen from the first page.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.activity.AccountActivity;
import com.renriza.seedonkandroid.activity.WebViewActivity;
import com.renriza.seedonkandroid.adapter.OnboardFeaturesPageAdapter;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.model.OnboardFeaturePagesEnum;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;

public class OnboardFeaturesFragment extends Fragment
implements ViewPager.OnPageChangeListener, View.OnClickListener, FragmentOnBackPressedListener {
    private static final String TAG = OnboardFeaturesFragment.class.getSimpleName();
    /**
     * Extra key under which the buy button passes a string resource id to WebViewActivity.
     */
    public static String BUY_THE_DEVICE = "buyTheDevice";
    
    // Views
    private ViewPager mViewPager;
    private TextView mSkipTextView;
    private Button mLoginButton;
    private Button mSignupButton;
    /**
     * Sized by the number of onboarding pages so onPageSelected can index it directly by pager
     * position; the lookups in onActivityCreated fill slots 0 to 3.
     */
    private ImageView mBullet[] = new ImageView[OnboardFeaturePagesEnum.values().length];
    
    // Root view
    private View mRootView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated does all view lookups on it afterwards.
        mRootView = inflater.inflate(R.layout.fragment_onboard_features, container, false);
        return mRootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
        mLoginButton = (Button)mRootView.findViewById(R.id.onboard_login_button);
        mSignupButton = (Button)mRootView.findViewById(R.id.onboard_sign_up_button);
        
        mSkipTextView = (TextView)mRootView.findViewById(R.id.onboard_welcom_skip_button);
        mSkipTextView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mSignupButton.setOnClickListener(this);
        
        mBullet[0] = (ImageView)mRootView.findViewById(R.id.onboard_feature_bullet_1);
        mBullet[1] = (ImageView)mRootView.findViewById(R.id.onboard_feature_bullet_2);
        mBullet[2] = (ImageView)mRootView.findViewById(R.id.onboard_feature_bullet_3);
        mBullet[3] = (ImageView)mRootView.findViewById(R.id.onboard_feature_bullet_4);
        // The first page starts selected, so its bullet is drawn black before any page-change
        // callback arrives.
        mBullet[0].setImageResource(R.drawable.page_indicator_black_bullet);

        mViewPager = (ViewPager)mRootView.findViewById(R.id.onboardFeaturesViewPager);
        mViewPager.setAdapter(new OnboardFeaturesPageAdapter(getActivity(), this));
        // Registers this fragment so onPageSelected updates bullets and buttons on every page
        // change.
        mViewPager.setOnPageChangeListener(this);
        
        // Our current strategy to make status bar translucent is to add
        // status bar height to the top padding of our ViewPager.
        int resourceId =
            getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
        // getIdentifier returns 0 when the platform has no such resource, so the status bar
        // padding is added only where that resource exists and is true.
        if (resourceId != 0 && getResources().getBoolean(resourceId)) {
            View viewToEvaluate = mRootView.findViewById(R.id.onboardFeaturesViewPager);
            Utils.addStatusBarHeightToViewPadding(viewToEvaluate, getActivity());
        }
        
    }
    
    private void swipeDown() {
        getFragmentManager().popBackStack();
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
        // Reset all bullets to light
        for(int i = 0; i < OnboardFeaturePagesEnum.values().length; i++) {
            // Every bullet is cleared before one is set, so only the selected page stays black;
            // moving from position 2 to 1 turns index 2 light and index 1 black.
            mBullet[i].setImageResource(R.drawable.page_indicator_light_bullet);
        }
        // Set the current bullet to black.
        mBullet[position].setImageResource(R.drawable.page_indicator_black_bullet);
        
            // With four pages, position 3 is the last; positions 0 to 2 take the else branch.
            if ((position == OnboardFeaturePagesEnum.values().length - 1)) {
                // We are on the last page: show the buy and get started buttons.
                mLoginButton.setText(R.string.onboard_feature_button_buy_text);
                mLoginButton.setVisibility(View.VISIBLE);
                mSignupButton.setVisibility(View.VISIBLE);
                // This replaces the fragment's own listener on the login button, so afterwards its
                // clicks open WebViewActivity instead of reaching onClick; the else branch only
                // hides the button and leaves this listener set.
                mLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TendApplication.getAppContext(), WebViewActivity.class);
                        // The extra holds the resource id as an int, not the resolved text.
                        intent.putExtra(BUY_THE_DEVICE, R.string.buy_the_device);
                        startActivity(intent);
                    }
                });
                mSignupButton.setText(R.string.onboard_feature_button_get_started_text);
                mSignupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Index 1 is the same account page that Skip requests; sign up requests
                        // index 0.
                        performSkip(1);
                    }
                });
                mSkipTextView.setVisibility(View.GONE);
            } else {    // For any page other than last page, show Skip
                mSkipTextView.setVisibility(View.VISIBLE);
                mLoginButton.setVisibility(View.GONE);
                mSignupButton.setVisibility(View.GONE);
            }
    }
    
    @Override
    public void onPageScrollStateChanged(int position) {
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view id; the camera done button id shares the Skip path, though this
        // fragment attaches listeners only to skip, login and sign up.
        switch(v.getId()) {
            case R.id.onboard_connect_camera_done_button:
            case R.id.onboard_welcom_skip_button:
                performSkip(1);
                break;
            case R.id.onboard_login_button: // This is also BUY BUTTON. Depending on the
                // status of button it behaves differently.
                LogUtils.println(TAG, "Start login Fragment");
                    performSkip(1);
                break;
            case R.id.onboard_sign_up_button:
                LogUtils.println(TAG, "Start sign up Fragment");
                performSkip(0);
                break;
        }
    }
    
    /**
     * Performs skip to the corresponding page
     *
     * @param page The page number that the user should be redirected to
     */
    public void performSkip(int page) {
        // The flag and index travel in a nested bundle stored under BUNDLE_KEY rather than as
        // top-level intent extras.
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountActivity.IS_FROM_ONBOARD_FEATURES, true);
        bundle.putInt(AccountActivity.INITIAL_PAGE_INDEX_KEY, page);
        // Written before the activity finishes, so whichever path reached here, the first-use flag
        // is already stored as false.
        SharedPrefsHelper.setFirstUseFlag(getActivity(), false);
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        intent.putExtra(AccountActivity.BUNDLE_KEY, bundle);
        getActivity().startActivity(intent);
        // Finishing the host activity removes the tour from the task, so Back from AccountActivity
        // does not return to it.
        getActivity().finish();
    }
    
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, go to the home screen.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            // Otherwise, select the previous step.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }
}
