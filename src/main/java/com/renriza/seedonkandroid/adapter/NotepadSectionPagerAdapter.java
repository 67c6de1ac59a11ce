/*
 * Supplies the two notepad tabs, a log page and a reminder page, and reads the page count and
 * titles from the notepad_title_array string resource.
 */
package com.renriza.seedonkandroid.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.LogFragment;
import com.renriza.seedonkandroid.fragment.ReminderFragment;

public class NotepadSectionPagerAdapter extends FragmentPagerAdapter
{
    private Context mContext;

    public NotepadSectionPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * getCount and getPageTitle read resources through mContext, so the pager needs this
     * constructor rather than the one-argument form.
     */
    public NotepadSectionPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mContext.getResources().getStringArray(R.array.notepad_title_array).length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mContext.getResources().getStringArray(R.array.notepad_title_array)[position];
    }

    @Override
    public Fragment getItem(int i)
    {
        Fragment fragment = null;
        Bundle args = new Bundle();
        // Only positions 0 and 1 map to fragments, so the title array must list the log page first
        // and the reminders page second; each fragment gets an empty argument Bundle.
        switch (i)
        {
            case 0:
                fragment = LogFragment.newInstance();
                fragment.setArguments(args);
                break;
            case 1:
                fragment = ReminderFragment.newInstance();
                fragment.setArguments(args);
                break;
        }

        return fragment;
    }
}
