package com.renriza.seedonkandroid.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.renriza.seedonkandroid.fragment.AccountCreationFragment;
import com.renriza.seedonkandroid.fragment.ForgotPasswordFragment;
import com.renriza.seedonkandroid.fragment.ForgotUsernameFragment;
import com.renriza.seedonkandroid.fragment.LoginFragment;

/**
 * A fragment pager adapter for account creation, login, and forgot password/username screens.
 */
public class OnboardAccountPageAdapter extends FragmentStatePagerAdapter
{

    /**
     * Default constructor for the pager adapter.
     *
     * @param fragmentManager
     */
    public OnboardAccountPageAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position)
    {

        // Page order: 0 account creation, 1 login, 2 forgot password, 3 forgot username. getCount
        // must stay at 4 to match these cases.
        switch (position)
        {
            case 0:
                // FragmentStatePagerAdapter asks for a fresh instance whenever a page is
                // recreated, so every case builds a new fragment.
                return new AccountCreationFragment();
            case 1:
                return new LoginFragment();
            case 2:
                return new ForgotPasswordFragment();
            case 3:
                return new ForgotUsernameFragment();
        }

        // Never return null for an unknown position
        return new LoginFragment();
    }

    @Override
    public int getCount()
    {
        return 4;
    }

}
