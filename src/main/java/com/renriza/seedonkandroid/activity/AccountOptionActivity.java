/*
 * Hosts either the change-email or the change-password fragment, chosen by the MODE int in the
 * bundle under BUNDLE_KEY, below a custom action bar whose back arrow finishes the activity. When
 * the activity stops and the user is no longer logged in, it returns HomeActivity.FINISH_KICKOUT
 * so its caller can close too.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.ChangeEmailFragment;
import com.renriza.seedonkandroid.fragment.ChangePasswordFragment;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

public class AccountOptionActivity extends FragmentActivity implements View.OnClickListener {

    public static final String BUNDLE_KEY = "ACCOUNT_OPTION";
    public static final String MODE = "mode";
    /**
     * Values of MODE that showFragment switches on.
     */
    public static final int CHANGE_EMAIL_MODE = 1;
    public static final int CHANGE_PASSWORD_MODE = 2;

    private ActionBar mActionBar;
    private TextView mActionBarBackView;
    private LetterSpacingTextView mActionBarTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_option);


        // Set up custom action bar
        mActionBar = getActionBar();
        // The title and back views are set up only when an action bar exists, and setTitle writes
        // to mActionBarTitleText, so it depends on this block having run.
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.actionbar_tittle);
            View customActionBarView = mActionBar.getCustomView();
            mActionBarTitleText = (LetterSpacingTextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            mActionBarTitleText.setSpacing(1f);
            mActionBarTitleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);

            mActionBarBackView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            mActionBarBackView.setOnClickListener(this);
        }

        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        // Without the bundle no fragment is placed and the container stays empty.
        if (bundle != null) {
            int mode_type = bundle.getInt(MODE);
            showFragment(mode_type);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked on every stop, so a logout or kick-out while this screen is in the background
        // closes it, and the FINISH_KICKOUT result lets AccountSettingsActivity finish as well.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            setResult(HomeActivity.FINISH_KICKOUT);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(int type) {

        Fragment fragment = null;

        switch (type) {
            case CHANGE_EMAIL_MODE:
                setTitle(getString(R.string.change_email_title));
                fragment = new ChangeEmailFragment();
                break;

            case CHANGE_PASSWORD_MODE:
                setTitle(getString(R.string.change_password_title));
                fragment = new ChangePasswordFragment();
                break;

        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // Being on the back stack means back pops the fragment before the activity closes.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setTitle(String titleStr) {

        Typeface textTypeface = Typeface.createFromAsset(getAssets(), "fonts/novocento/Synthview - Novecento sans wide Bold.otf");
        SpannableStringBuilder ss = new SpannableStringBuilder(titleStr);
        ss.setSpan(new TendTypefaceSpan("", textTypeface), 1, titleStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mActionBarTitleText.setText(ss.toString());
    }


    @Override
    public void onClick(View v) {
        // Only the back arrow registers this listener, so any click here closes the activity.
        finish();
    }
}
