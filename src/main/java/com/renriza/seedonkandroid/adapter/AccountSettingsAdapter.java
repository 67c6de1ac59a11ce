/*
 * Feeds a settings ListView from a list of AccountSettingsModel rows, and inflates a layout that
 * matches each row's type: section titles, plain items, camera rows, an add-camera row and an app
 * version row. Camera rows put a tap handler on their icon text. The handler goes through
 * startCameraSettingsActivity, which opens CameraSettingsActivity with the camera's alias, or
 * calls buildAlert to show a non-cancelable alert when the camera is offline. The adapter keeps
 * the caller's list by reference, so changes the caller makes to it appear once the list is
 * notified.
 */
package com.renriza.seedonkandroid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.activity.CameraSettingsActivity;
import com.renriza.seedonkandroid.model.AccountSettingsModel;

import java.util.ArrayList;

public class AccountSettingsAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; a null list gives a count of zero and a null item at every
     * position.
     */
    private ArrayList<AccountSettingsModel> mItems;

    private Context mContext;

    public AccountSettingsAdapter(Context context,
                                  ArrayList<AccountSettingsModel> items) {
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Getting the data model for the row

        AccountSettingsModel model = (AccountSettingsModel) getItem(position);

        if (model != null) {
            switch (model.getType()) {
                case ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.account_settings_list_item, parent,
                            false);
                    break;
                case TITLE:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.account_settings_list_title, parent,
                            false);
                    // Title rows are disabled and have their click listener cleared, so they
                    // behave as section headers rather than tappable items.
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    break;
                case CAMERA_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.account_settings_list_camera_item, parent,
                            false);
                    TextView cameraSettingIconText = (TextView) convertView
                            .findViewById(R.id.settings_icon_text_view);
                    // An offline camera gets greyed icon text; an online one keeps the layout's
                    // color.
                    if (!model.isOnline()) {
                        cameraSettingIconText.setTextColor(mContext.getResources().getColor(R.color.renriza_grey_alpha_80));
                    }
                    // position is captured as final, so the listener opens the settings for the
                    // row it was bound to.
                    cameraSettingIconText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCameraSettingsActivity(v, position);
                        }
                    });
                    break;

                case ADD_CAMERA_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.account_settings_list_add_camera_item, parent,
                            false);
                    break;

                case APP_VERSION:
                    // The version row reuses the camera item layout and shows the version name in
                    // that layout's icon text view at 14 sp.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.account_settings_list_camera_item, parent,
                            false);
                    TextView appVersionTextView = (TextView) convertView
                            .findViewById(R.id.settings_icon_text_view);
                    PackageInfo pInfo = null;
                    try {
                        pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If the package lookup fails, the version stays empty and the row shows blank
                    // text instead of failing.
                    String version = "";
                    if (pInfo != null) {
                        version = pInfo.versionName;
                    }
                    appVersionTextView.setText(version);
                    appVersionTextView.setTextSize(14);
                    break;

            }

            // Every layout inflated above must contain account_settings_item_text, because the
            // label is set here for all row types.
            TextView accountSettingsTextView = (TextView) convertView
                    .findViewById(R.id.account_settings_item_text);
            accountSettingsTextView.setText(model.getText());
            // Only camera rows get a greyed label; other row types keep the normal color even when
            // isOnline is false.
            if (!model.isOnline() && model.getType() == AccountSettingsModel.Type.CAMERA_ITEM) {
                accountSettingsTextView.setTextColor(mContext.getResources().getColor(R.color.renriza_grey_alpha_80));
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per Type constant.
        return AccountSettingsModel.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        AccountSettingsModel model = (AccountSettingsModel) getItem(position);
        if (model != null) {
            model.getType().ordinal();
        }
        return super.getItemViewType(position);
    }

    /**
     * Opens camera settings for an online camera, passing its alias under "renrizaDeviceAlias".
     * Offline cameras get an alert instead. The model at position must be non-null.
     */
    public void startCameraSettingsActivity(final View v, final int position) {
        AccountSettingsModel model = (AccountSettingsModel) getItem(position);
        if (model.isOnline()) {
            // The intent is built from the application context but started through mContext.
            Intent intent = new Intent(TendApplication.getAppContext(),
                    CameraSettingsActivity.class);
            intent.putExtra("renrizaDeviceAlias", model.getDeviceAlias());
            mContext.startActivity(intent);
        } else {
            buildAlert();
        }
    }

    public void buildAlert() {
        // Back presses and outside touches cannot dismiss the dialog; only the cancel button,
        // which has no listener, closes it.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.device_is_offline)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
