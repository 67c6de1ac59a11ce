/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter: support-v13 is served by no
 * Maven repository, so this is an own implementation, not the library's code. It keeps the
 * library's contract and only the members the app uses (adapter/OnboardAccountPageAdapter,
 * adapter/OnboardSignUpPageAdapter).
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A v4 PagerAdapter whose pages are platform fragments that exist only while the pager shows or
 * keeps them: a page that leaves the pager's window is removed from the FragmentManager, its
 * saved state is kept, and a fresh fragment from getItem gets that state when the page comes
 * back. saveState/restoreState carry those states and the live pages across a recreation.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private Fragment mCurrentPrimaryItem = null;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * A new fragment for the page at this position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page that is still alive (e.g. restored with the activity) is used as it is.
        if (mFragments.size() > position) {
            Fragment existing = mFragments.get(position);
            if (existing != null) {
                return existing;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        if (mSavedState.size() > position) {
            Fragment.SavedState savedState = mSavedState.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        mSavedState.set(position, fragment.isAdded()
                ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        if (mFragments.size() > position) {
            mFragments.set(position, null);
        }

        mCurTransaction.remove(fragment);
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (!mSavedState.isEmpty()) {
            state = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(states);
            state.putParcelableArray(KEY_STATES, states);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                mFragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        mSavedState.clear();
        mFragments.clear();
        if (states != null) {
            for (Parcelable savedState : states) {
                mSavedState.add((Fragment.SavedState) savedState);
            }
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith(KEY_FRAGMENT_PREFIX)) {
                int index = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
                Fragment fragment;
                try {
                    fragment = mFragmentManager.getFragment(bundle, key);
                } catch (IllegalStateException e) {
                    // The page was removed from the FragmentManager after this state was saved
                    // (e.g. with its pager's fragment, which is now shown again from the back
                    // stack): instantiateItem makes it anew.
                    fragment = null;
                }
                if (fragment != null) {
                    while (mFragments.size() <= index) {
                        mFragments.add(null);
                    }
                    fragment.setMenuVisibility(false);
                    mFragments.set(index, fragment);
                }
            }
        }
    }
}
