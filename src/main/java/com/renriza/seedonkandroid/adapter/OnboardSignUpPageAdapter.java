/*
 * Feeds a two-page onboarding pager in which page 0 creates an account and page 1 uses an existing
 * account.
 */
package com.renriza.seedonkandroid.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.renriza.seedonkandroid.fragment.OnboardCreateAccountFragment;
import com.renriza.seedonkandroid.fragment.OnboardExistingAccountFragment;

public class OnboardSignUpPageAdapter extends FragmentStatePagerAdapter
{
    public OnboardSignUpPageAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position)
    {

        // FragmentStatePagerAdapter calls this whenever a page must be rebuilt, so each call
        // returns a new fragment instance.
        switch (position)
        {
            case 0:
                return new OnboardCreateAccountFragment();
            case 1:
                return new OnboardExistingAccountFragment();
        }

        // Never return null for an unknown position
        return new OnboardCreateAccountFragment();
    }

    @Override
    public int getCount()
    {
        return 2;
    }

}
