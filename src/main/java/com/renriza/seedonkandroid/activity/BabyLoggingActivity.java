/*
 * Shows one of three views on the same screen at a time: the menu list, the fragment container
 * holding a logging option, or the notepad pager. showMenu, showOptions and showNotepad switch the
 * three visibilities and the title together. Which one is up is read back from the views
 * themselves: the pager's visibility marks the notepad, and a back stack entry marks an open
 * option. Picking an option replaces the container's fragment and adds a back stack entry, and
 * popping it lets onBackStackChanged bring the menu back. The notepad is shown by visibility
 * alone, so onBackPressed closes it directly.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.adapter.BabyLoggingAdapter;
import com.renriza.seedonkandroid.adapter.NotepadSectionPagerAdapter;
import com.renriza.seedonkandroid.fragment.DiaperFragment;
import com.renriza.seedonkandroid.fragment.FeedingFragment;
import com.renriza.seedonkandroid.fragment.MeasurementFragment;
import com.renriza.seedonkandroid.fragment.SleepFragment;
import com.renriza.seedonkandroid.model.BabyLoggingModel;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

import java.util.ArrayList;

/**
 * Baby logging, opened from Home's edit icon. A menu (BabyLoggingAdapter) offers Feeding, Diaper,
 * Sleep and Measurement, each opening its options fragment (a tap there posts the log entry and
 * closes this screen), and the Notepad: a pager (NotepadSectionPagerAdapter) of the free-text log
 * and the reminders. Back returns from the options or the notepad to the menu.
 */
public class BabyLoggingActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    private static final String TAG = BabyLoggingActivity.class.getSimpleName();

    /** Menu rows, in the order of the list. */
    private static final int FEEDING_ROW = 0;
    private static final int DIAPER_ROW = 1;
    private static final int SLEEP_ROW = 2;
    private static final int MEASUREMENT_ROW = 3;
    private static final int NOTEPAD_ROW = 4;

    /**
     * Saved-state keys; onCreate reads them back to choose which view to restore.
     */
    private static final String NOTEPAD_SHOWN_KEY = "notepadShown";
    private static final String OPTIONS_TITLE_KEY = "optionsTitle";

    private ListView mMenuList;
    private View mFragmentContainer;
    private ViewPager mNotepadPager;
    private LetterSpacingTextView mActionBarTitleText;
    private ArrayList<BabyLoggingModel> mMenuItems;
    /**
     * Title of the open option, saved so a recreated screen shows the same title; null while the
     * menu or notepad is shown.
     */
    private String mOptionsTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_logging);
        setupActionBar();

        // The rows must be added in the order of the row constants, since onItemClick maps a
        // position to its fragment and title by index.
        mMenuItems = new ArrayList<BabyLoggingModel>();
        mMenuItems.add(new BabyLoggingModel(getString(R.string.font_icon_feeding_circled),
                getString(R.string.baby_logging_feeding)));
        mMenuItems.add(new BabyLoggingModel(getString(R.string.font_icon_diaper),
                getString(R.string.baby_logging_diaper)));
        mMenuItems.add(new BabyLoggingModel(getString(R.string.font_asleep),
                getString(R.string.baby_logging_sleep)));
        mMenuItems.add(new BabyLoggingModel(getString(R.string.font_icon_measurement),
                getString(R.string.baby_logging_measurement)));
        mMenuItems.add(new BabyLoggingModel(getString(R.string.font_icon_notepad),
                getString(R.string.baby_logging_notepad)));

        mMenuList = (ListView) findViewById(R.id.baby_logging_list);
        mMenuList.setAdapter(new BabyLoggingAdapter(this, mMenuItems));
        mMenuList.setOnItemClickListener(this);
        mFragmentContainer = findViewById(R.id.baby_logging_fragment_container);
        mNotepadPager = (ViewPager) findViewById(R.id.notepad_pager);

        // Registered before any view is chosen, so pops after recreation also bring the menu back;
        // removed again in onDestroy.
        getFragmentManager().addOnBackStackChangedListener(this);

        // On recreation the FragmentManager has restored the options fragment or the notepad pages.
        if (savedInstanceState != null && getFragmentManager().getBackStackEntryCount() > 0) {
            // A missing saved title gives null, which showOptions replaces with the screen title.
            showOptions(savedInstanceState.getString(OPTIONS_TITLE_KEY));
        } else if (savedInstanceState != null && savedInstanceState.getBoolean(NOTEPAD_SHOWN_KEY)) {
            showNotepad();
        } else {
            showMenu();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_tittle);
            View customActionBarView = actionBar.getCustomView();
            mActionBarTitleText = (LetterSpacingTextView) customActionBarView
                    .findViewById(R.id.custom_action_bar_title);
            mActionBarTitleText.setSpacing(1f);
            mActionBarTitleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);
            TextView backView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backView.setOnClickListener(this);
        }
    }

    private void setTitleText(String title) {
        if (mActionBarTitleText != null) {
            mActionBarTitleText.setText(title);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment fragment;
        // Feeding, Diaper, Sleep and Measurement build a fragment and fall through to the shared
        // code below; Notepad and any other position return early.
        switch (position) {
            case FEEDING_ROW:
                fragment = new FeedingFragment();
                break;
            case DIAPER_ROW:
                fragment = new DiaperFragment();
                break;
            case SLEEP_ROW:
                fragment = new SleepFragment();
                break;
            case MEASUREMENT_ROW:
                fragment = new MeasurementFragment();
                break;
            case NOTEPAD_ROW:
                showNotepad();
                return;
            default:
                return;
        }
        // The title comes from the same list row, e.g. position 1 gives the Diaper row's title.
        String title = mMenuItems.get(position).getTittle();
        LogUtils.println(TAG, "Logging " + title);
        // The fragment's class name is both its tag and its back stack entry name, so each option
        // push adds exactly one entry.
        replaceFragmentWithSlideInOutAnim(R.id.baby_logging_fragment_container, getFragmentManager(),
                fragment, fragment.getClass().getSimpleName());
        showOptions(title);
    }

    private void showMenu() {
        mFragmentContainer.setVisibility(View.GONE);
        mNotepadPager.setVisibility(View.GONE);
        mMenuList.setVisibility(View.VISIBLE);
        // Cleared so that a save while the menu shows stores no option title.
        mOptionsTitle = null;
        setTitleText(getString(R.string.baby_logging_title));
    }

    private void showOptions(String title) {
        mMenuList.setVisibility(View.GONE);
        mNotepadPager.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
        mOptionsTitle = title;
        setTitleText(title != null ? title : getString(R.string.baby_logging_title));
    }

    private void showNotepad() {
        // The pages are made once and kept, with their drafts, while this screen lives.
        if (mNotepadPager.getAdapter() == null) {
            // The adapter uses the platform FragmentManager, the same one that restores the pages
            // on recreation.
            mNotepadPager.setAdapter(new NotepadSectionPagerAdapter(getFragmentManager(), this));
        }
        mMenuList.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.GONE);
        mNotepadPager.setVisibility(View.VISIBLE);
        setTitleText(getString(R.string.baby_logging_notepad));
    }

    private boolean isNotepadShown() {
        // The pager's visibility is the only record that the notepad is open, and it is what
        // onSaveInstanceState stores.
        return mNotepadPager.getVisibility() == View.VISIBLE;
    }

    /**
     * Popping the options fragment brings the menu back.
     */
    @Override
    public void onBackStackChanged() {
        // The back stack also changes when an option is popped behind the notepad; the notepad
        // check keeps that from switching the screen to the menu.
        if (getFragmentManager().getBackStackEntryCount() == 0 && !isNotepadShown()) {
            showMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // The notepad is checked first because it has no back stack entry to pop; the keyboard is
        // hidden since its text fields may hold focus.
        if (isNotepadShown()) {
            hideKeyboard();
            showMenu();
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            // The pop reaches onBackStackChanged, which shows the menu once the count is 0.
            getFragmentManager().popBackStack();
        } else {
            // From the menu, Back leaves the screen.
            super.onBackPressed();
        }
    }

    /**
     * Only the action bar back arrow registers this listener; it acts as Back.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    private void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored after the super call, which saves the fragments themselves.
        outState.putBoolean(NOTEPAD_SHOWN_KEY, isNotepadShown());
        outState.putString(OPTIONS_TITLE_KEY, mOptionsTitle);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Result code 2 tells the caller that the user is no longer signed in.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            setResult(HomeActivity.FINISH_KICKOUT);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super so the listener is not called while the fragments are torn down.
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }
}
