/*
 * Hosts one camera option screen, chosen by the integer under MODE inside the Bundle extra named
 * BUNDLE_KEY. onCreate builds a custom action bar with a back arrow, reads the mode and the device
 * alias, then showFragment picks the matching fragment, sets the title and hands the alias on as a
 * fragment argument. The back arrow and the back key both finish with RESULT_OK, which makes the
 * caller rebuild its rows. onStop finishes with HomeActivity.FINISH_KICKOUT once the user is no
 * longer logged in.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.AudioAlertFragment;
import com.renriza.seedonkandroid.fragment.NightVisionFragment;
import com.renriza.seedonkandroid.fragment.RotationFragment;
import com.renriza.seedonkandroid.fragment.TimezoneFragment;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

public class CameraOptionActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = CameraOptionActivity.class.getSimpleName();
	/**
	 * Mode codes that CameraSettingsActivity picks, one per tapped row; showFragment maps each
	 * code to a fragment and a title string.
	 */
	public static final int NIGHT_VISION_MODE = 1;
	public static final int TIME_ZONE_MODE = 2;
	public static final int ROTATION_MODE = 3;
	public static final int AUDIO_ALERT = 4;
	
	/**
	 * BUNDLE_KEY names the Bundle extra on the intent; MODE and the alias key are read from inside
	 * that Bundle, not from the intent itself.
	 */
	public static final String BUNDLE_KEY = "CAMERA_OPTION";
	public static final String MODE = "mode";

	private LetterSpacingTextView mActionBarTitleText;
	private String mDeviceAlias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_option);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_tittle);
			View customActionBarView = actionBar.getCustomView();
			// setTitle writes into this view, so it has to be found here, before showFragment runs
			// below.
			mActionBarTitleText = (LetterSpacingTextView) (customActionBarView
					.findViewById(R.id.custom_action_bar_title));
			TextView mActionBarBackView = (TextView) (customActionBarView
					.findViewById(R.id.actionbar_back_arrow));
			mActionBarBackView.setOnClickListener(this);
		}
		// With no Bundle extra nothing is shown and the container stays empty.
		Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
		if(bundle != null){
			final int mode_type = bundle.getInt(MODE);
			// The alias goes into the field before showFragment, because showFragment copies
			// mDeviceAlias into the fragment's arguments.
			mDeviceAlias = bundle.getString("renrizaDeviceAlias");
			LogUtils.println(TAG, " device Alias " + mDeviceAlias);
			showFragment(mode_type);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void showFragment(int type) {
		Fragment mFragment = null;
		// One Bundle carries the alias to whichever fragment the switch picks; each case sets the
		// action bar title first.
		Bundle  mBundle = new Bundle();
		mBundle.putString("renrizaDeviceAlias", mDeviceAlias);
		switch (type) {
		case NIGHT_VISION_MODE:
			setTitle(getString(R.string.night_vision));
			mFragment = new NightVisionFragment();
			mFragment.setArguments(mBundle);
			break;
		case TIME_ZONE_MODE:
			setTitle(getString(R.string.time_zone));
			mFragment = new TimezoneFragment();
			mFragment.setArguments(mBundle);
			break;
		case ROTATION_MODE:
			setTitle(getString(R.string.rotation));
			mFragment = new RotationFragment();
			mFragment.setArguments(mBundle);
			break;
		case AUDIO_ALERT:
			setTitle(getString(R.string.audio_alerts));
			mFragment = new AudioAlertFragment();
			mFragment.setArguments(mBundle);
			break;	

		default:
			break;
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, mFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();

	}

	/**
	 * The span covers index 1 to the end, but the view gets ss.toString(), which is the plain
	 * title text; the look comes from setSpacing and setCustomFont.
	 */
	private void setTitle(String titleStr) {
		Typeface textTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/novocento/Synthview - Novecento sans wide Bold.otf");
		SpannableStringBuilder ss = new SpannableStringBuilder(titleStr);
		ss.setSpan(
				(new TendTypefaceSpan("", textTypeface)), 1,
				(titleStr.length()),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mActionBarTitleText.setText(ss.toString());
		mActionBarTitleText.setSpacing(1f);
		mActionBarTitleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);
	}

	@Override
	public void onClick(View v) {
        // RESULT_OK tells CameraSettingsActivity to reload its rows from shared preferences, where
        // the option fragments keep their chosen values.
        Log.d(getClass().getSimpleName(), "In onBackPressed");
        setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// FINISH_KICKOUT makes CameraSettingsActivity finish as well, so a logout unwinds both
		// screens.
		if(!AuthenticationManager.getInstance().isLoggedIn()) {
			setResult(HomeActivity.FINISH_KICKOUT);
			finish();
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(getClass().getSimpleName(), "In onBackPressed");
        setResult(RESULT_OK);
        finish();
    }

}
