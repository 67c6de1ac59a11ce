/*
 * Shows the settings list for one camera, found by the alias in the intent extras. onCreate loads
 * the device, checkInitialState copies its IR mode, rotation, audio-alert flag and timezone into
 * SharedPrefsHelper as display strings, and loadSettingsOption builds the list rows from those
 * stored strings, under a header that holds the firmware status, an update button and an editable
 * name. Tapping a row opens CameraOptionActivity in the matching mode. On RESULT_OK the rows are
 * rebuilt from shared preferences and the adapter is refreshed, while a kickout or a started
 * firmware update finishes this screen. Volume keys go to the adapter's speaker control, and the
 * name field sends a rename through DevicesManager with this activity as its listener.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.CamSettings;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicSettings;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.adapter.CameraSettingsAdapter;
import com.renriza.seedonkandroid.fragment.TimezoneFragment;
import com.renriza.seedonkandroid.model.CameraFilterData;
import com.renriza.seedonkandroid.model.CameraSettingsModel;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

import java.util.ArrayList;

public class CameraSettingsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, DevicesManager.DeviceUpdateListener {

	private static final String TAG = CameraSettingsActivity.class.getSimpleName();
	/**
	 * Row models behind the adapter; loadSettingsOption clears and refills this same list, and
	 * onActivityResult hands it to the adapter again.
	 */
	private ArrayList<CameraSettingsModel> mCameraSettingsList;
	private CameraSettingsAdapter mSettingsAdapter;
	/**
	 * Stays empty only when the intent has no extras.
	 */
	private String mDeviceAlias = "";
    private String mTimeZone = "";

	private Button mUpdateFirmwareBtn;
	private TextView mFirmwareVersionStatus;

	/**
	 * Null when the extras are missing or no device matches the alias; onCreate then skips all
	 * view setup, so mSettingsAdapter stays null, which dispatchKeyEvent checks for.
	 */
	private Device mDevice;

	private MicSettings mMicSettings;
	private CamSettings mCamSettings;
	private EditText mCamNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_camera_settings);
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mDeviceAlias = extra.getString("renrizaDeviceAlias");
			// The alias is stored in the CameraFilterData shared instance before the device
			// lookup, whether or not a device is found.
			CameraFilterData.SHARED_INSTANCE.setDeviceAlias(mDeviceAlias);
			mDevice = DevicesManager.getInstance().getDeviceByAlias(mDeviceAlias);
		}
		
		// Without a device nothing below runs: no title, no header, no rows and no adapter.
		if(mDevice == null)
		{
			LogUtils.println(TAG, " Device  is NULL");
		}
		else
		{
			String displayName =  mDevice.getSettings().getDisplayName();
			mMicSettings = mDevice.getSettings().getMicSettings();
			mCamSettings = mDevice.getSettings().getCamSettings();
            mTimeZone = mDevice.getSettings().getTimezone();

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setCustomView(R.layout.actionbar_tittle);
				View customActionBarView = actionBar.getCustomView();
				Typeface textTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/novocento/Synthview - Novecento sans wide Bold.otf");
				String titleStr = getString(R.string.title_activity_camera_settings);
				SpannableStringBuilder ss = new SpannableStringBuilder(titleStr);
				// As in CameraOptionActivity, the span runs from index 1 to the end, and setText
				// below receives the plain string from ss.toString().
				ss.setSpan((new TendTypefaceSpan("", textTypeface)), 1,
						(titleStr.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				LetterSpacingTextView actionBarTitleText = (LetterSpacingTextView) (customActionBarView
						.findViewById(R.id.custom_action_bar_title));
				actionBarTitleText.setText(ss.toString());
				actionBarTitleText.setSpacing(1f);
				actionBarTitleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);
				TextView mActionBarBackView = (TextView) (customActionBarView
						.findViewById(R.id.actionbar_back_arrow));
				mActionBarBackView.setOnClickListener(this);
			}
			ListView settingsOptionList = (ListView) findViewById(R.id.camera_settings_list);

			settingsOptionList.setOnItemClickListener(this);

			//===Set up the header

			View headerLayout = getLayoutInflater().inflate(R.layout.camera_settings_list_header,null);
			// These views are looked up in the inflated header, not the activity layout, since
			// they exist only inside the list header.
			mUpdateFirmwareBtn = (Button) headerLayout.findViewById(R.id.update_firmware_btn);
			mFirmwareVersionStatus = (TextView) headerLayout.findViewById(R.id.firmware_version_text);
			mCamNameText = (EditText)headerLayout.findViewById(R.id.camera_display_name_text);
			mCamNameText.setText(displayName);
			// The header is added before setAdapter at the end of onCreate, so list position 0 is
			// the header and the first model row sits at position 1.
			settingsOptionList.addHeaderView(headerLayout);

			mUpdateFirmwareBtn.setOnClickListener(this);
			mCamNameText.setOnEditorActionListener(this.mEditorActionListener);

			//=== End header setup

			mCameraSettingsList = new ArrayList<>();

			// Order matters: checkInitialState writes the preferences that loadSettingsOption
			// reads, and checkFirmwareVersion needs the header views found above.
			checkInitialState();
			loadSettingsOption();
			checkFirmwareVersion();
			// Set the Camera settings adapter
			mSettingsAdapter = new CameraSettingsAdapter(this, mCameraSettingsList);
			settingsOptionList.setAdapter(mSettingsAdapter);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Unlike CameraOptionActivity, this sets no result code before finishing.
		if(!AuthenticationManager.getInstance().isLoggedIn()) {
			finish();
		}
	}

	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
	}
    /**
     * The timezone display name is stored on every call, found through a fresh TimezoneFragment
     * instance. The other three values are stored only when their settings object and value are
     * non-null; otherwise the string saved earlier stays in place.
     */
    public void checkInitialState(){
        TimezoneFragment tzFragment = new TimezoneFragment();
        String displayTZ = tzFragment.getTimeZoneDisplayName(mTimeZone);
		SharedPrefsHelper.setTimeZone(this, displayTZ);

		if(mCamSettings != null)
		{
			Device.IRMode irMode = mCamSettings.getIrMode();
			Device.Rotation rotation = mCamSettings.getRotation();

			if(irMode != null)
			{
				// AUTO, OFF and ON each map to a string resource; any other value leaves the
				// stored night-vision string unchanged.
				switch (irMode) {
					case AUTO:
						SharedPrefsHelper.setNightVisionMode(this, getString(R.string.night_vision_auto));
						break;
					case OFF:
						SharedPrefsHelper.setNightVisionMode(this, getString(R.string.night_vision_off));
						break;
					case ON:
						SharedPrefsHelper.setNightVisionMode(this, getString(R.string.night_vision_on));
						break;
					default:
						break;
				}
				LogUtils.println(TAG, "ir mode "+irMode);
			}

			if(rotation != null)
			{
				// Only REGULAR and UPSIDE_DOWN are mapped; any other rotation leaves the stored
				// string as it was.
				switch (rotation) {
					case REGULAR:
						SharedPrefsHelper.setRotationMode(this, getString(R.string.rotation_regular));
						break;
					case UPSIDE_DOWN:
						SharedPrefsHelper.setRotationMode(this, getString(R.string.rotation_flip));
						break;
					default:
						break;
				}
				LogUtils.println(TAG, "rotation "+rotation);
			} 
		}

		if(mMicSettings != null)
		{
			boolean isEventsEnabled = mMicSettings.isEventsEnabled();
			LogUtils.println(TAG, "is audio Alert events enabled : "+isEventsEnabled);
			// The boolean becomes one of two display strings, so the row description can be read
			// back as text in loadSettingsOption.
			if(isEventsEnabled)
			{
				SharedPrefsHelper.setAudioAlertMode(TendApplication.getAppContext(), getString(R.string.audio_alert_enabled));
			}
			else {
				SharedPrefsHelper.setAudioAlertMode(TendApplication.getAppContext(), getString(R.string.audio_alert_disabled));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Consumed without any action; since onCreateOptionsMenu returns false, no menu is shown
		// to hold this item.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Rows are built in a fixed order: speaker volume, audio alerts, night vision, rotation, time
	 * zone. Each description after the first is read from SharedPrefsHelper, so a value an option
	 * screen stored is picked up on the next reload. The first row alone carries the type
	 * "slider".
	 */
	private void loadSettingsOption() {
		CameraSettingsModel listItem = new CameraSettingsModel();
		mCameraSettingsList.clear();

		listItem.setHeadLine(getString(R.string.speaker_volume));
		// The speaker volume row has no description and matches no branch in onItemClick, so a
		// tap on it opens nothing.
		listItem.setType("slider");
		mCameraSettingsList.add(listItem);

		listItem = new CameraSettingsModel();
		listItem.setHeadLine(getString(R.string.audio_alerts));
		listItem.setDescription(SharedPrefsHelper.getAudioAlertMode(this));
		listItem.setType("text");
		mCameraSettingsList.add(listItem);

		listItem = new CameraSettingsModel();
		listItem.setHeadLine(getString(R.string.night_vision));
		Log.d(getClass().getSimpleName(), "In loadSettingsOption==>"+SharedPrefsHelper.getNightVisionMode(this));
		listItem.setDescription(SharedPrefsHelper.getNightVisionMode(this));
		listItem.setType("text");
		mCameraSettingsList.add(listItem);
		
		listItem = new CameraSettingsModel();
		listItem.setHeadLine(getString(R.string.rotation));
		listItem.setDescription(SharedPrefsHelper.getRotationMode(this));
		listItem.setType("text");
		mCameraSettingsList.add(listItem);

		listItem = new CameraSettingsModel();
		listItem.setHeadLine(getString(R.string.time_zone));
		listItem.setDescription(SharedPrefsHelper.getTimezone(this));
		listItem.setType("text");
		mCameraSettingsList.add(listItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For the header row, getItemAtPosition returns the data given to addHeaderView(View),
		// which is null, so the null check below skips a tap on the header.
		CameraSettingsModel listItem = (CameraSettingsModel) parent.getItemAtPosition(position);
			Log.d(getClass().getSimpleName(), "In on Item click method");
			Bundle mBundle = new Bundle();
			// Only a row with an option screen launches CameraOptionActivity; the speaker volume
			// row, which matches no headline, is set by its own slider.
			if (listItem != null) {
				// Rows are matched by headline text, compared without case against the same string
				// resources loadSettingsOption uses, so a headline change must keep both sides
				// equal.
				if (listItem.getHeadLine().equalsIgnoreCase(getString(R.string.audio_alerts))) {
					mBundle.putInt(CameraOptionActivity.MODE, CameraOptionActivity.AUDIO_ALERT);
					mBundle.putString("renrizaDeviceAlias", mDeviceAlias);
				} else if (listItem.getHeadLine().equalsIgnoreCase(getString(R.string.night_vision))) {
					mBundle.putInt(CameraOptionActivity.MODE, CameraOptionActivity.NIGHT_VISION_MODE);
					mBundle.putString("renrizaDeviceAlias", mDeviceAlias);
				} else if (listItem.getHeadLine().equalsIgnoreCase(getString(R.string.time_zone))) {
					mBundle.putInt(CameraOptionActivity.MODE, CameraOptionActivity.TIME_ZONE_MODE);
					mBundle.putString("renrizaDeviceAlias", mDeviceAlias);
				} else if (listItem.getHeadLine().equalsIgnoreCase(getString(R.string.rotation))) {
					mBundle.putInt(CameraOptionActivity.MODE, CameraOptionActivity.ROTATION_MODE);
					mBundle.putString("renrizaDeviceAlias", mDeviceAlias);
				} else {
					return;
				}

				Intent mIntent = new Intent(this, CameraOptionActivity.class);
				mIntent.putExtra(CameraOptionActivity.BUNDLE_KEY, mBundle);
				// onActivityResult ignores the request code and acts on the result code alone, so
				// 1 here and 6 for firmware are handled alike.
				startActivityForResult(mIntent, 1);
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//Refresh the data passed to the list adapter
		if(resultCode == Activity.RESULT_OK) {
			// A RESULT_OK from any child, the firmware screen included, rebuilds the rows and
			// pushes them into the existing adapter.
			loadSettingsOption();
			mSettingsAdapter.updateItems(mCameraSettingsList);
			mSettingsAdapter.notifyDataSetChanged();
		}
		else if(resultCode == HomeActivity.FINISH_KICKOUT || resultCode == FirmwareUpdateActivity.RESULT_FIRMWARE_UPDATE_STARTED){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.actionbar_back_arrow:
			finish();
			break;
		case R.id.update_firmware_btn:
			//Launch the firmware activity for result
			Intent firmwareUpdateIntent = new Intent(this, FirmwareUpdateActivity.class);
			// The firmware screen gets the alias as a top-level extra, not inside a Bundle as
			// CameraOptionActivity does.
			firmwareUpdateIntent.putExtra("renrizaDeviceAlias", mDeviceAlias);
			startActivityForResult(firmwareUpdateIntent, 6);
			break;
		}

	}

	private void checkFirmwareVersion() {
		// Called only from onCreate after mDevice was checked non-null.
		Device.FirmwareStatusType fwStatus = mDevice.getFirmwareStatus();
		String CurFirmwareVersion = mDevice.getHardware().getFirmwareVersion();
		
		// Only an out-of-date status makes the button visible; otherwise its visibility stays as
		// the layout sets it. In both branches the current version is put into a string resource
		// with String.format.
		if (fwStatus == Device.FirmwareStatusType.FIRMWARE_STATUS_OUT_OF_DATE) {
			mUpdateFirmwareBtn.setVisibility(View.VISIBLE);
			String formattedStr = String.format(getString(R.string.firmware_outofdate_text),CurFirmwareVersion);
			mFirmwareVersionStatus.setText(formattedStr);
		} else {
			String formattedStr = String.format(getString(R.string.firmware_update_text),CurFirmwareVersion);
			mFirmwareVersionStatus.setText(formattedStr);
		}
	}

	@Override
	public void onDeviceUpdated(String deviceId)
	{
		// Success is only logged; the new name was already set on the device object in
		// updateCameraName.
		LogUtils.println(TAG+" Device Successfully Updated, Device Id = "+deviceId );
	}

	@Override
	public void onDeviceUpdateFailed(int httpStatus, ErrorResponse errorResponse)
	{

	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the Done action is handled; for any other action false is returned, so the
			// default handling goes on.
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				String cameraName  = mCamNameText.getText().toString();
				updateCameraName(cameraName);
				handled = true;
			}
			return handled;
		}
	};

	public void updateCameraName(String cameraName)
	{
		// For an invalid name a toast is shown, the keyboard stays open and the device is left
		// unchanged.
		if(Utils.hasValidCamNameInput(cameraName))
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCamNameText.getWindowToken(), 0);
			// The name is written to CameraFilterData, then to the device settings, then sent
			// through DevicesManager with this activity as its DeviceUpdateListener.
			CameraFilterData.SHARED_INSTANCE.setDisplayName(cameraName, true);
			mDevice.getSettings().setDisplayName(cameraName);
			DevicesManager.getInstance().updateDevice(mDevice, this);
		}
		else
		{
			Toast.makeText(this, this.getString(R.string.camera_name_cannot_be_empty_error), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume up and down never reach super.dispatchKeyEvent here and are reported as handled;
		// both the press and the release of a key come through this method, so the adapter
		// receives every such event and can read its action. All other keys take the default path.
		boolean res = true;
		Log.d(getClass().getSimpleName(), "In dispatchKeyEvent");
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
        {
        	Log.d(getClass().getSimpleName(), "In ON KeyUp method");
        	if(mSettingsAdapter != null){
        		mSettingsAdapter.controlSpeakerVolume(event);
        	}
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
        	Log.d(getClass().getSimpleName(), "In  KeyDown method");
        	if(mSettingsAdapter != null){
        		mSettingsAdapter.controlSpeakerVolume(event);
        	}
        }
        else
        {
        	res = super.dispatchKeyEvent(event);
        }
	    return res;
	}

}
