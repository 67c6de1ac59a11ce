/*
 * Shows the Wi-Fi networks a camera can see during onboarding and sends the user's choice on.
 * onActivityCreated opens a blocking progress dialog and asks SetupManager for the list. The list
 * callback closes the dialog, pre-fills the SSID field with the camera's current network and fills
 * a de-duplicated list. A list tap stores mSelectedNetworkSsid and mWirelessNetworkModel, which
 * choiceValidation then reads. A secure network opens the password fragment. An open network is
 * posted right away with an empty password, and success leads to the account screens. One
 * progressDialog field serves both the list request and the post.
 */
package com.renriza.seedonkandroid.fragment;

import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.BaseFragmentActivity;
import com.renriza.seedonkandroid.adapter.WirelessNetworkAdapter;
import com.renriza.seedonkandroid.listener.FragmentOnBackPressedListener;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.model.WirelessNetworkModel;
import com.renriza.seedonkandroid.setup.CameraResponse;
import com.renriza.seedonkandroid.setup.Setup;
import com.renriza.seedonkandroid.setup.SetupInfo;
import com.renriza.seedonkandroid.setup.SetupManager;
import com.renriza.seedonkandroid.setup.SetupVisibleWifi;
import com.renriza.seedonkandroid.setup.SetupVisibleWifi.VisibleWifi;
import com.renriza.seedonkandroid.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnboardWirelessNetworkFragment extends Fragment implements FragmentOnBackPressedListener,
        SetupManager.onPostSSIDAndPasswordListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SetupManager.onDeviceInfoRetrievalListener,
        SetupManager.onWifiListRetrievalListener {
    private static final String TAG = OnboardWirelessNetworkFragment.class.getSimpleName();
    private ListView mListView;
    private TextView mSearchStatus;
    private EditText mSSIDEditText;
    private TextView mValidationText;
    private CheckBox mSharedEncryptCheckBox;
    private CheckBox mOpenEncryptCheckBox;
    private ProgressDialog progressDialog;
    private RelativeLayout mEncrypModeLayout;
    private WirelessNetworkModel mWirelessNetworkModel;
    private String mCameraName;

    private static final String SECURITY_PROTOCOL_NONE = "NONE";
    private String mSelectedNetworkSsid;
    /**
     * The adapter is built on this same list object, so refilling it in place and calling
     * notifyDataSetChanged is enough to refresh the ListView.
     */
    private ArrayList<WirelessNetworkModel> mNetworkList = new ArrayList<WirelessNetworkModel>();
    private WirelessNetworkAdapter mAdapter;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Full-screen mode stays on while onboarding runs here; registerNewAccount clears it
        // before leaving for the account screens.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        retrieveVisibleWifiList();
        Bundle bundle = getArguments();

        // These flags decide the container in getContainer and are passed on to every fragment
        // this screen opens.
        if (bundle != null) {
            mAddFromCameraSetUp = bundle.getBoolean("addFromSetUpCamera");
            mAddFromSettings = bundle.getBoolean("addFromSettings");
            mCameraName = bundle.getString("cameraName");
        }

        mAdapter = new WirelessNetworkAdapter(getActivity().getApplicationContext(),mNetworkList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mWirelessNetworkModel = (WirelessNetworkModel) mAdapter.getItem(position);
                // Only a WEP network shows the open/shared choice; moveToNextScreen blocks going
                // on while that layout is visible and neither box is checked.
                if (mWirelessNetworkModel.getSecurityProtocol().equals("WEP")) {
                    mEncrypModeLayout.setVisibility(View.VISIBLE);
                } else {
                    mEncrypModeLayout.setVisibility(View.GONE);
                }
                mSelectedNetworkSsid = ((WirelessNetworkModel) mAdapter.getItem(position)).getNetworkSsid();
                mSSIDEditText.setText(mSelectedNetworkSsid);
            }
        });

        mNetworkList.clear();
    }

    /**
     * The dialog is non-cancelable and is closed by dismissProgress in both list callbacks.
     */
    public void retrieveVisibleWifiList() {
        showWaitProgressBar(getActivity(),getString(R.string.wait_retrieving_wifi_list));
        SetupManager deviceInfoManager = new SetupManager();
        deviceInfoManager.retrieveWifiList(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboard_wireless_network,container,false);
        ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.onboard_wireless_network_back_button);
        Button startButton = (Button) rootView.findViewById(R.id.onboard_wireless_network_button_get_started);
        // The text in this field, which the user can edit, is sent as "ssidName" to the password
        // fragment.
        mSSIDEditText = (EditText) rootView.findViewById(R.id.onboard_network_password_text);
        mEncrypModeLayout = (RelativeLayout) rootView.findViewById(R.id.encryption_mode_container);
        mSearchStatus = (TextView) rootView.findViewById(R.id.onboard_wireless_search_status);
        mValidationText = (TextView) rootView.findViewById(R.id.password_validation_text);
        mListView = (ListView) rootView.findViewById(R.id.onboard_wireless_network_list);
        // The keyboard's Done action calls moveToNextScreen directly rather than choiceValidation.
        mSSIDEditText.setOnEditorActionListener(mEditTextActionListener);

        mSharedEncryptCheckBox = (CheckBox) rootView.findViewById(R.id.shared_encryption_check_box);
        mOpenEncryptCheckBox = (CheckBox) rootView.findViewById(R.id.open_encryption_check_box);
        // Both boxes share one listener, which keeps them mutually exclusive.
        mSharedEncryptCheckBox.setOnCheckedChangeListener(this);
        mOpenEncryptCheckBox.setOnCheckedChangeListener(this);

        TextView cancelButton = (TextView) rootView.findViewById(R.id.onboard_network_password_cancel_view);
        TextView joinButton = (TextView) rootView.findViewById(R.id.onboard_network_password_join_view);
        cancelButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Device info is requested again on every resume; a success is only logged, and a failure
        // shows a toast.
        getDeviceInfo();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    public void getDeviceInfo() {
        SetupManager setupManager = new SetupManager();
        setupManager.retrieveDeviceInfo(this);
    }

    @Override
    public void onClick(View v) {
        // Join and get-started run the same validation; back and cancel both pop the back stack,
        // and cancel also hides the keyboard.
        switch (v.getId()) {
            case R.id.onboard_wireless_network_back_button:
                getFragmentManager().popBackStack();
                break;

            case R.id.onboard_network_password_join_view:
                choiceValidation();
                break;

            case R.id.onboard_network_password_cancel_view:
                hideKeyboard(mSSIDEditText);
                getFragmentManager().popBackStack();
                break;

            case R.id.onboard_wireless_network_button_get_started:
                choiceValidation();
                break;
        }
    }

    public void choiceValidation() {
        // Both fields are needed, and mWirelessNetworkModel is set only by tapping a list item.
        // The SSID pre-filled from the camera's current network is therefore not enough, and the
        // error is shown until a row is tapped.
        if (mSelectedNetworkSsid == null || mWirelessNetworkModel == null ) {
            mValidationText.setText(getString(R.string.choose_a_network_error_msg));
            mValidationText.setVisibility(View.VISIBLE);
        } else {
            mValidationText.setVisibility(View.GONE);
            // A secure network goes to the password screen; an open one is posted at once with no
            // password.
            if (mWirelessNetworkModel.isSecure()) {
                moveToNextScreen();
            } else {
                postCameraSSIDNonSecure();
            }
        }
    }

    /**
     * Removes duplicate SSIDs and keeps the strongest entry for each. Example with strengths: A
     * 40, B 50, A 70. A is stored at index 0 and B at index 1. The second A is stronger than 40,
     * so it replaces index 0 and stays in first place. Entries with an empty SSID are skipped. A
     * null list leaves the old contents and the status text unchanged.
     */
    public void updateWifiList(List<VisibleWifi> visibleWifiList) {
        if (visibleWifiList != null) {
            HashMap<String, Integer> hasMapNetworks = new HashMap<String, Integer>();
            int size = visibleWifiList.size();
            mNetworkList.clear();

            // count is increased only when an entry is added, so it always matches
            // mNetworkList.size() and the index stored in the map.
            int count = 0;
            for(int i = 0; i < size; i++) {
                VisibleWifi wifiInfo = visibleWifiList.get(i);

                if (wifiInfo.getSSID().isEmpty()) {
                    continue;
                }

                String  networkSecurityProtocol = wifiInfo.getSecurityProtocol();
                int     networkSignalStrength   = wifiInfo.getStrength();
                String  networkSsid             = wifiInfo.getSSID();
                boolean isSecure                = wifiInfo.getSecure();
                String  ssid                    = wifiInfo.getSSID();

                // check to see if we already have this SSID, if so, filter out the lower strength info
                if(!hasMapNetworks.containsKey(networkSsid)) {
                    hasMapNetworks.put(networkSsid, count);
                    mNetworkList.add( new WirelessNetworkModel( ssid, isSecure, networkSignalStrength, networkSecurityProtocol ) );
                    count++;
                }
                else {
                    int networkPosInHash = hasMapNetworks.get(networkSsid);


                    WirelessNetworkModel  savedModelWithSsid = mNetworkList.get(networkPosInHash);

                    // The test is strictly greater, so when two entries have equal strength the
                    // first one stays.
                    if( wifiInfo.getStrength() > savedModelWithSsid.getSignalStrength() )
                    {
                        WirelessNetworkModel modelWithStrongestSignal = new WirelessNetworkModel(ssid,isSecure,networkSignalStrength,networkSecurityProtocol);
                        mNetworkList.set(networkPosInHash, modelWithStrongestSignal);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            // The "looking" title shows at full opacity, waits 300 ms, then fades out over 500 ms.
            // The listener then restores opacity and switches to the normal title.
            mSearchStatus.setText(R.string.onboard_wireless_network_list_title_looking);
            mSearchStatus.setAlpha(1f);
            mSearchStatus.animate().alpha(0.0f).setStartDelay(300).setDuration(500).setListener(mSearchStatusAnimatorListener);
        }
    }


    /**
     * Only onAnimationEnd does any work; it resets the status view after the fade run in
     * updateWifiList.
     */
    Animator.AnimatorListener mSearchStatusAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }
        @Override
        public void onAnimationCancel(Animator animation) {

        }
        @Override
        public void onAnimationEnd(Animator animation) {
            mSearchStatus.setAlpha(1f);
            mSearchStatus.setText(R.string.onboard_wireless_network_list_title);

        }
        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    private boolean mAddFromSettings = false;
    private boolean mAddFromCameraSetUp = false;

    /**
     * Settings takes priority. If both flags are true, accountSettingsContainer is used. If
     * neither is true, the fragment falls back to onboardContainer.
     */
    public int getContainer(){
        int container;
        if(mAddFromSettings){
            container = R.id.accountSettingsContainer;
        } else if (mAddFromCameraSetUp) {
            container = R.id.onboard_name_your_camera_fragment;
        } else {
            container = R.id.onboardContainer;
        }
        return container;
    }

    public void moveToNextScreen() {
        // The encryption layout is visible only after a WEP row is tapped, so this check applies
        // only to WEP networks.
        if (((mEncrypModeLayout.getVisibility() == View.VISIBLE)) && (!mOpenEncryptCheckBox.isChecked())
                && (!mSharedEncryptCheckBox.isChecked())) {
            mValidationText.setText(getString(R.string.select_encryption_mode_error));
            mValidationText.setVisibility(View.VISIBLE);
        } else {
            mValidationText.setVisibility(View.GONE);

            Bundle bundle = new Bundle();
            bundle.putString("ssidName",mSSIDEditText.getText().toString());
            bundle.putBoolean("addFromSetUpCamera", mAddFromCameraSetUp);
            bundle.putBoolean("addFromSettings", mAddFromSettings);
            bundle.putString("cameraName", mCameraName);

            // The null check is needed because this method can be reached from the Done key
            // without a row ever being tapped.
            if (mWirelessNetworkModel != null && mWirelessNetworkModel.getSecurityProtocol().equals("WEP")) {
                bundle.putBoolean("isWepMode",true);
                // Since a WEP choice must have one box checked to get here, false means shared
                // mode was chosen.
                bundle.putBoolean("wepOpen", mOpenEncryptCheckBox.isChecked());
            }

            Fragment wirelessPasswordFragment = new OnboardNetworkPasswordFragment();
            wirelessPasswordFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Adding to the back stack lets back or cancel on the password screen return here with
            // this fragment's state.
            fragmentTransaction.replace(getContainer(), wirelessPasswordFragment, "OnboardPasswordFragmentName");
            fragmentTransaction.addToBackStack("OnboardPasswordFragmentName");
            fragmentTransaction.commit();
        }
    }


    /**
     * The open network is posted with mSelectedNetworkSsid, not the edit-text contents, using an
     * empty password and the "NONE" protocol. The result arrives in onPostSSIDAndPassword
     * callbacks.
     */
    public void postCameraSSIDNonSecure() {
        showWaitProgressBar(getActivity(),getString(R.string.onboarding_please_wait));
        SetupManager manager = new SetupManager();
        Setup model = new Setup();
        model.setSSID(mSelectedNetworkSsid);
        model.setPassword("");
        model.setSecurityProtocol(SECURITY_PROTOCOL_NONE);
        manager.postSSIDAndPassword(model,this);
    }

    /**
     * Each call creates a new dialog and overwrites the field, so dismissProgress closes only the
     * most recently shown one.
     */
    public void showWaitProgressBar(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Called only from the SetupManager callbacks, after a matching showWaitProgressBar.
     */
    public void dismissProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other. The programmatic uncheck fires this listener again
        // with isChecked false, which does nothing, so there is no loop. Unchecking a box never
        // checks the other, so both can end up unchecked.
        switch (buttonView.getId()) {
            case R.id.shared_encryption_check_box:
                if (isChecked) {
                    mOpenEncryptCheckBox.setChecked(false);
                }
                break;
            case R.id.open_encryption_check_box:
                if (isChecked) {
                    mSharedEncryptCheckBox.setChecked(false);
                }
                break;
        }
    }

    public void registerNewAccount() {
        // Full-screen mode is cleared here because the account screens that follow are shown with
        // normal window decorations.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = new Bundle();
        bundle.putBoolean("addFromSetUpCamera", mAddFromCameraSetUp);
        bundle.putBoolean("addFromSettings", mAddFromSettings);
        AccountContainerFragment accountContainerFragment = new AccountContainerFragment();
        accountContainerFragment.setArguments(bundle);
        // Page 0 is the first page of the account container; the source flags are forwarded so it
        // can pick the same host container.
        accountContainerFragment.setInitialPage(0);
        BaseFragmentActivity baseFragmentActivity = new BaseFragmentActivity();
        baseFragmentActivity.replaceFragmentWithSlideInOutAnim(getContainer(), getFragmentManager(), accountContainerFragment, FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name());
    }

    protected void hideKeyboard(View view) {
        // Uses the given view's window token; mSSIDEditText is passed so the keyboard it opened is
        // closed before the pop.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(mSSIDEditText);
        getFragmentManager().popBackStack();
    }

    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView typedText, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is consumed. Any other action returns false, so the default
            // editor handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                moveToNextScreen();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onPostSSIDAndPasswordSucceeded(CameraResponse response) {
        // The dialog from postCameraSSIDNonSecure is closed before the fragment switches to
        // account registration.
        dismissProgress();
        mValidationText.setVisibility(View.GONE);
        registerNewAccount();
    }

    @Override
    public void onPostSSIDAndPasswordFailed(CameraResponse response) {
        dismissProgress();
        // The message is built from the camera response, and the user stays on this screen and can
        // try again.
        mValidationText.setText(Utils.generateCamErrorMsg(getActivity(), response));
        mValidationText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDeviceInfoRetrievalSucceeded(SetupInfo setupInfo) {
        // Device details are only written to the log; nothing on screen depends on them.
        if (setupInfo != null) {
            LogUtils.println(TAG, "deviceModel: " + setupInfo.getDeviceModel()
                    + ", systemModel: " + setupInfo.getSystemModel()
                    + ", partnerId: " + setupInfo.getPartnerId()
                    + ", serverDomain: " + setupInfo.getServerDomain());
        }

    }

    @Override
    public void onDeviceInfoRetrievalFailed(CameraResponse response) {
        // A toast is used here, not mValidationText, so a device-info failure does not replace a
        // validation message already on screen.
        Toast.makeText(getActivity(),
                Utils.generateCamErrorMsg(getActivity(), response), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWifiListRetrievalSucceeded(SetupVisibleWifi setupVisibleWifi) {
        dismissProgress();
        if( ( setupVisibleWifi != null) ) {
            // The camera's current network pre-fills the SSID field but does not set
            // mWirelessNetworkModel.
            mSelectedNetworkSsid = setupVisibleWifi.getCurrent();
            mSSIDEditText.setText(mSelectedNetworkSsid);

            List<VisibleWifi> wifiList = setupVisibleWifi.getVisibleWifiList();
            if (wifiList != null) {
                updateWifiList(wifiList);
            }
        }
    }

    @Override
    public void onWifiListRetrievalFailed() {
        dismissProgress();
        // The list stays as it was, empty on first load, and the error is shown in the validation
        // text view.
        mValidationText.setText(getString(R.string.wifi_retrieval_failed));
        mValidationText.setVisibility(View.VISIBLE);
    }


}
