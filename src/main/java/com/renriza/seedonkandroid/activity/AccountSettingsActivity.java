/*
 * Shows the account settings list: app version, About, Log off, change email, change password, a
 * camera section with one row per device from DevicesManager, and an add-camera row. Camera rows
 * are routed by row type and the other rows by matching their label against string resources,
 * opening child activities with startActivityForResult. Logging off clears the account and logs
 * out with this activity as listener; on success it opens the login screen and returns
 * FINISH_HOME_ACTIVITY. A child result of FINISH_KICKOUT or a returned camera setup also closes
 * this screen.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.adapter.AccountSettingsAdapter;
import com.renriza.seedonkandroid.model.AccountSettingsModel;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsActivity extends BaseFragmentActivity implements AuthenticationManager.OnLogoutFinishedListener, View.OnClickListener {
    private static final String TAG = AccountSettingsActivity.class.getSimpleName();


    private AccountSettingsAdapter mAdapter;
    private ArrayList<AccountSettingsModel> mAccountSettingsList;
    private ActionBar mActionBar;
    private TextView mActionBarBackView;
    private ListView mListView;
    private LetterSpacingTextView mActionBarTitleText;
    /**
     * Stays empty and is passed as the alias of every non-camera row.
     */
    private String mDeviceAlias = "";


    /**
     * These label checks work only because populateList builds the rows from the same string
     * resources; renaming a resource or giving two rows the same text changes which handler runs.
     */
    private boolean isAbout(int position) {
        return getString(R.string.about).equals(((AccountSettingsModel) mAdapter.getItem(position)).getText());
    }

    private boolean isLogoff(int position) {
        return getString(R.string.logoff).equals(((AccountSettingsModel) mAdapter.getItem(position)).getText());
    }

    private boolean isChangeEmail(int position) {
        return getString(R.string.change_email).equals(((AccountSettingsModel) mAdapter.getItem(position)).getText());
    }

    private boolean isChangePassword (int position) {
        return getString(R.string.change_password).equals(((AccountSettingsModel) mAdapter.getItem(position)).getText());
    }

    private void handleLogOff() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.logoff_confirmation)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        Log.d(TAG, "calling logout");
                        // The stored account is cleared before logout starts, so it is gone
                        // whether logout then succeeds or fails.
                        RenrizaAccountManager.getInstance().clearAccount();
                        AuthenticationManager.getInstance().logout(AccountSettingsActivity.this);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    private void handleAbout () {
        Intent webIntent = new Intent(TendApplication.getAppContext(), WebViewActivity.class);
        // Passes the resource id of the About string, not its text.
        webIntent.putExtra(WebViewActivity.ABOUT_KEY, R.string.about);
        // Request code 2 is shared by About, the account options and camera controls;
        // onActivityResult does not tell them apart and reacts only to a FINISH_KICKOUT result
        // from them.
        startActivityForResult(webIntent, 2);
    }

    private void handleChangeEmail () {
        // AccountOptionActivity reads this MODE int from the bundle under its BUNDLE_KEY to choose
        // the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt(AccountOptionActivity.MODE, AccountOptionActivity.CHANGE_EMAIL_MODE);
        Intent intent = new Intent(this, AccountOptionActivity.class);
        intent.putExtra(AccountOptionActivity.BUNDLE_KEY, bundle);
        startActivityForResult(intent, 2);
    }

    private void handleChangePassword () {
        Bundle bundle = new Bundle();
        bundle.putInt(AccountOptionActivity.MODE, AccountOptionActivity.CHANGE_PASSWORD_MODE);
        Intent intent = new Intent(this, AccountOptionActivity.class);
        intent.putExtra(AccountOptionActivity.BUNDLE_KEY, bundle);
        startActivityForResult(intent, 2);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AccountSettingsModel model = (AccountSettingsModel) mAdapter.getItem(position);
            // Type checks run before the label checks, so camera and add-camera rows never reach
            // the label comparisons, while the version and title rows match no branch and do
            // nothing.
            if ( model == null ) {
                Log.d(TAG, "AccountSettingsModel is null for position " + position);
            } else if ( model.getType() == AccountSettingsModel.Type.CAMERA_ITEM ) {
                String deviceAlias = model.getDeviceAlias();
                Device device = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
                // A row whose alias no longer resolves to a device is ignored, and an offline
                // device shows an alert instead of opening its controls.
                if ( device != null ) {
                    if ( device.getStatus().isOnline() ) {
                        Intent intent = new Intent(AccountSettingsActivity.this, CameraControlsActivity.class);
                        // CameraControlsActivity receives the alias under the "renrizaDeviceAlias"
                        // extra.
                        intent.putExtra("renrizaDeviceAlias", deviceAlias);
                        startActivityForResult(intent, 2);
                    } else {
                        buildAlert();
                    }
                }
            } else if ( model.getType() == AccountSettingsModel.Type.ADD_CAMERA_ITEM ) {
                Intent cameraSetup = new Intent(AccountSettingsActivity.this, CameraSetupActivity.class);
                // This request code makes onActivityResult finish this screen with
                // FINISH_HOME_ACTIVITY once camera setup returns, whatever its result.
                startActivityForResult(cameraSetup, CameraSetupActivity.FINISH_ACCOUNT_ACTIVITY);
            } else if (isLogoff(position)) {
                handleLogOff();
            } else if (isChangePassword(position)) {
                 handleChangePassword();
            } else if (isChangeEmail(position)) {
                handleChangeEmail();
            } else if (isAbout(position)) {
                handleAbout();
            }
        }
    };

    /**
     * Offline notice with only a Cancel button; dismissing it leaves the list as it was.
     */
    public void buildAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.device_is_offline)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);


        // Set up custom action bar
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.actionbar_tittle);
            View customActionBarView = mActionBar.getCustomView();

            Typeface textTypeface = Typeface.createFromAsset(getAssets(), "fonts/novocento/Synthview - Novecento sans wide Bold.otf");
            String titleStr = getString(R.string.account_settings_title_activity);
            SpannableStringBuilder ss = new SpannableStringBuilder(titleStr);
            ss.setSpan(new TendTypefaceSpan("", textTypeface), 1, titleStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            mActionBarTitleText = (LetterSpacingTextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            mActionBarTitleText.setText(ss.toString());
            mActionBarTitleText.setSpacing(1f);
            mActionBarTitleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);

            mActionBarBackView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            mActionBarBackView.setOnClickListener(this);
        }



        mListView = (ListView) findViewById(R.id.account_settings_list);

        // Must run before the adapter is built, since it creates the list the adapter shows.
        populateList();

        mAdapter = new AccountSettingsAdapter(this, mAccountSettingsList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

    }


    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    protected void onResume () {
        super.onResume();
        LogUtils.println(TAG, "onResume");
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // Closes the screen on stop once the user is no longer logged in, e.g. after a kick-out
        // while another activity is in front.
        if(!AuthenticationManager.getInstance().isLoggedIn()) {
            finish();
        }
    }

    private void populateList() {
        mAccountSettingsList = new ArrayList<>();
        // Row order here fixes the on-screen order. Camera rows carry each device's alias and
        // online state as read at creation time, and the list is not rebuilt later in this
        // activity.
        mAccountSettingsList.add(new AccountSettingsModel(getString(R.string.app_version), AccountSettingsModel.Type.APP_VERSION, mDeviceAlias));
        mAccountSettingsList.add(new AccountSettingsModel(getString(R.string.about), AccountSettingsModel.Type.ITEM, mDeviceAlias));
        mAccountSettingsList.add(new AccountSettingsModel(getString(R.string.logoff), AccountSettingsModel.Type.ITEM, mDeviceAlias));
        mAccountSettingsList.add(new AccountSettingsModel(getString(R.string.change_email), AccountSettingsModel.Type.ITEM, mDeviceAlias));
        mAccountSettingsList.add(new AccountSettingsModel(getString(R.string.change_password), AccountSettingsModel.Type.ITEM, mDeviceAlias));
        mAccountSettingsList.add(new AccountSettingsModel(getString(R.string.account_settings_camera_item_title), AccountSettingsModel.Type.TITLE, mDeviceAlias));
        List<Device> deviceList = DevicesManager.getInstance().getDevices(true, false);
        for (Device device : deviceList ) {
            mAccountSettingsList.add(new AccountSettingsModel(device.getSettings().getDisplayName(), AccountSettingsModel.Type.CAMERA_ITEM, device.getDeviceAlias(), device.getStatus().isOnline()));
        }
        mAccountSettingsList.add(new AccountSettingsModel(getString(R.string.account_settings_add_new_camera), AccountSettingsModel.Type.ADD_CAMERA_ITEM, mDeviceAlias));
    }




    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if we are done with app.
        if ( resultCode == HomeActivity.FINISH_KICKOUT ) {
            finish();
        } else if ( requestCode == CameraSetupActivity.FINISH_ACCOUNT_ACTIVITY ) {
            // Reports HomeActivity.FINISH_HOME_ACTIVITY to the caller as this screen closes.
            setResult(HomeActivity.FINISH_HOME_ACTIVITY);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back arrow
            case R.id.actionbar_back_arrow:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onLogoutSucceeded(final AuthenticationManager.LogoutReason logoutReason) {
        Log.d(TAG, "logged out, showing Log In screen, Reason: " + logoutReason);
        // Stops shared video playback before switching to the login screen.
        VideoPlayerAll.SHARED_INSTANCE.stopVideo();
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
        // Returns HomeActivity.FINISH_HOME_ACTIVITY to the caller while this screen closes behind
        // the newly started login screen.
        setResult(HomeActivity.FINISH_HOME_ACTIVITY);
        finish();
    }

    /**
     * Both failure callbacks are empty, so after the confirmation dialog closes the user stays on
     * this list.
     */
    @Override
    public void onLogoutFailed() {

    }

    @Override
    public void onLogoutFailed(final AuthenticationManager.LogoutFailureReason logoutFailureReason) {

    }

    private enum SettingsFragment {
        CHANGE_EMAIL,
        CHANGE_PASSWORD
    }
}
