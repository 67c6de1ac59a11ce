package com.renriza.seedonkandroid.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.adapter.OnboardAccountPageAdapter;
import com.renriza.seedonkandroid.adapter.OnboardSignUpPageAdapter;
import com.renriza.seedonkandroid.listener.OnFragmentViewPagerChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of account pages, added under the tag FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME so the
 * pages can find it and call nextPage/previousPage. Without arguments (AccountActivity) it pages
 * through OnboardAccountPageAdapter: 0 sign-up, 1 login, 2 forgot password, 3 forgot username.
 * With the camera set-up arguments addFromSetUpCamera/addFromSettings it pages through
 * OnboardSignUpPageAdapter: 0 create the camera owner's account, 1 use an existing one.
 * The pages live in the same FragmentManager as this fragment (they look it up there, and the
 * set-up pages replace it from there), so they are removed with this fragment's view.
 */
public class AccountContainerFragment extends Fragment implements OnFragmentViewPagerChangedListener {

    private static final String TAG = AccountContainerFragment.class.getSimpleName();

    private static final String ADD_FROM_SET_UP_CAMERA = "addFromSetUpCamera";
    private static final String ADD_FROM_SETTINGS = "addFromSettings";
    private static final long SLIDE_UP_DURATION_MS = 400;

    private int mInitialPage = 1;
    private boolean mSlideLoginUpAtStart = false;

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mPageAdapter;

    /**
     * The page shown first; call before the fragment is added.
     */
    public void setInitialPage(int initialPage) {
        mInitialPage = initialPage;
    }

    /**
     * Whether the pages slide up from the bottom when the fragment first shows.
     */
    public void setSlideLoginUpAtStart(boolean slideLoginUpAtStart) {
        mSlideLoginUpAtStart = slideLoginUpAtStart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = (ViewPager) inflater.inflate(R.layout.fragment_account_container, container, false);

        if (isCameraSetUpFlow()) {
            mPageAdapter = new OnboardSignUpPageAdapter(getFragmentManager());
        } else {
            mPageAdapter = new OnboardAccountPageAdapter(getFragmentManager());
        }
        mViewPager.setAdapter(mPageAdapter);

        // On recreation the pager restores the page it was on.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(Math.min(Math.max(mInitialPage, 0), mPageAdapter.getCount() - 1), false);
            if (mSlideLoginUpAtStart) {
                mSlideLoginUpAtStart = false;
                Animation slideUp = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                slideUp.setDuration(SLIDE_UP_DURATION_MS);
                mViewPager.startAnimation(slideUp);
            }
        }
        return mViewPager;
    }

    /**
     * The camera set-up flow passes its flags as arguments; AccountActivity passes none.
     */
    private boolean isCameraSetUpFlow() {
        Bundle args = getArguments();
        return args != null && (args.containsKey(ADD_FROM_SET_UP_CAMERA) || args.containsKey(ADD_FROM_SETTINGS));
    }

    @Override
    public void nextPage() {
        if (mViewPager != null && mViewPager.getCurrentItem() < mPageAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void previousPage() {
        if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * The pages are in this fragment's FragmentManager, not a child one, so they would outlive the
     * pager. They are removed here, unless the whole activity is going away, in which case the
     * FragmentManager keeps them with its saved state.
     */
    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && !activity.isChangingConfigurations() && fragmentManager != null) {
            List<Fragment> pages = getLivePages(fragmentManager);
            if (!pages.isEmpty()) {
                LogUtils.println(TAG, "Removing " + pages.size() + " account pages");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment page : pages) {
                    transaction.remove(page);
                }
                // Only queued: this runs while the FragmentManager is executing a transaction.
                transaction.commitAllowingStateLoss();
            }
        }
        mViewPager = null;
        super.onDestroyView();
    }

    /**
     * The pages the adapter has in the FragmentManager. The adapter's saved state refers to each
     * of them through FragmentManager.putFragment, so they are read back with getFragment.
     */
    private List<Fragment> getLivePages(FragmentManager fragmentManager) {
        List<Fragment> pages = new ArrayList<Fragment>();
        Parcelable state = mPageAdapter.saveState();
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Integer) {
                    Fragment page = fragmentManager.getFragment(bundle, key);
                    if (page != null && page.isAdded()) {
                        pages.add(page);
                    }
                }
            }
        }
        return pages;
    }
}
