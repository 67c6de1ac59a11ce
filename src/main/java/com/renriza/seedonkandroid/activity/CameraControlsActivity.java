/*
 * Shows live video of one device full screen and lets the user open one control panel at a time
 * (talkback, white noise, brightness, share) into a shared container. Views are wired in onCreate;
 * onResume hands them to the shared VideoPlayerAll player, starts the stream and reopens any panel
 * saved across recreation. Icon taps go through switchFragment, which toggles panels and moves the
 * selection lines. Panels and the player report back through EventBus events and
 * onVideoLoadStatusChange, which recolour, enable or disable the icons. EventBus is registered
 * only between onStart and onStop, and the push-message receiver only between onResume and
 * onPause.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.CamCapabilities;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.ViewModes;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.application.ApplicationCallBackHandler;
import com.renriza.seedonkandroid.events.CCBrightnessEvent;
import com.renriza.seedonkandroid.events.CCHideCamControls;
import com.renriza.seedonkandroid.events.CCOnCaptureClick;
import com.renriza.seedonkandroid.events.CCTalkBackEvent;
import com.renriza.seedonkandroid.events.CCWhiteNoiseEvent;
import com.renriza.seedonkandroid.events.CCZoomFactorEvent;
import com.renriza.seedonkandroid.fragment.BrightnessFragment;
import com.renriza.seedonkandroid.fragment.ShareFragment;
import com.renriza.seedonkandroid.fragment.TalkbackFragment;
import com.renriza.seedonkandroid.fragment.WhiteNoiseFragment;
import com.renriza.seedonkandroid.model.CameraFilterData;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.seedonkandroid.view.CameraToggle;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;
import com.renriza.seedonkandroid.view.VideoPlayerGLSurface;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen live view of one device, with four control panels (talkback, white noise,
 * brightness, share) opened one at a time into a shared container. The device comes from the
 * "renrizaDeviceAlias" extra; without a matching device the activity finishes in onCreate.
 */
public class CameraControlsActivity extends BaseNotificationActivity implements View.OnClickListener {
    private static final String TAG = CameraControlsActivity.class.getSimpleName();
    private ImageView mVideoImageView;
    private View mProgress;
    private VideoPlayerGLSurface mGLView;
    private FrameLayout mCameraControlsFragmentContainer;

    private TextView mMicrophoneText;
    private View mMicrophoneLine;

    private TextView mMusicText;
    private View mMusicLine;

    private TextView mBrightnessText;
    private View mBrightnessLine;

    private TextView mShareText;
    private View mShareLine;

    private CameraToggle mCameraToggle;

    private Device mDevice;
    /**
     * Bundle key holding the open panel's enum name; getControlFragment turns it back into a
     * constant.
     */
    private static final String CURRENT_ACTIVE_FRAGMENT = "currentActiveFragment";

    /**
     * Panel currently open, or null when none is. switchFragment sets and clears it, the
     * saved-state methods persist it, and onResume reopens it after recreation.
     */
    private ControlFragment mCurrentActiveFragment;
    /**
     * Latest pushed message text. It stays empty until the receiver fires, so the portrait banner
     * set up in onCreate starts with an empty message.
     */
    private String mGcmMessage = "";


    /**
     * Listens for local "gcm-message" broadcasts and is registered only while the activity is
     * resumed, so messages sent while paused never reach it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("message");
            // Stored before showNotificationLayout runs, because that method reads the field
            // rather than taking the text as an argument.
            mGcmMessage = message;
            showNotificationLayout();
            LogUtils.println(TAG, "Got GCM message: " + message);
        }
    };

    /**
     * The onEvent methods are found by EventBus through their names and parameter types, and are
     * called only while this activity is registered between onStart and onStop.
     */
    public void onEvent(CCOnCaptureClick event) {
        handleScreenShot();
    }

    public void onEvent(CCTalkBackEvent event) {
        // The icon is white when talkback is on and grey when it is off.
        boolean isTalkBackOn = event.getState();
        if (isTalkBackOn) {
            mMicrophoneText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            mMicrophoneText.setTextColor(getResources().getColor(R.color.renriza_grey));
        }
    }

    public void onEvent(CCWhiteNoiseEvent event) {
        boolean isWhiteNoiseOn = event.getState();
        if (isWhiteNoiseOn) {
            mMusicText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            mMusicText.setTextColor(getResources().getColor(R.color.renriza_grey));
        }
    }

    public void onEvent(CCBrightnessEvent event) {
        boolean isBrightnessOn = event.getState();
        if (isBrightnessOn) {
            // Brightness uses the app's own white resource, while the talkback and music icons use
            // the platform white.
            mBrightnessText.setTextColor(getResources().getColor(R.color.renriza_white));
        } else {
            mBrightnessText.setTextColor(getResources().getColor(R.color.renriza_grey));
        }
    }

    /**
     * Shows the current zoom as a label that hides itself after two seconds. The label is only
     * shown in landscape, and only if the layout for that orientation has the view.
     */
    public void onEvent(CCZoomFactorEvent event) {
        final TextView zoomFactorText = (TextView) findViewById(R.id.camera_zoom_factor_view);

        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
        if (zoomFactorText != null && 2 == getResources().getConfiguration().orientation) {  // landscape
            // "#.0" keeps one decimal and drops a leading zero, so a factor of 2 shows "2.0X" and
            // 0.5 shows ".5X".
            DecimalFormat df = new DecimalFormat("#.0");
            String zoomFactor = df.format(event.getZoomFactor()) + "X";
            zoomFactorText.setText(zoomFactor);
            zoomFactorText.setVisibility(View.VISIBLE);

            Handler handler = new Handler();

            // Each event posts its own hide, to run 2000 ms later on the main thread's looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomFactorText.setVisibility(View.INVISIBLE);
                }
            }, 2000);
        }
    }

    /**
     * Each event flips the landscape icon layout between visible and invisible. In portrait the
     * event is ignored.
     */
    public void onEvent(CCHideCamControls event) {
        if (2 == getResources().getConfiguration().orientation) {  // landscape
            RelativeLayout iconLandscapeLayout = (RelativeLayout) findViewById(R.id.camera_controls_layout_land);
            if (iconLandscapeLayout.getVisibility() == View.VISIBLE) {
                iconLandscapeLayout.setVisibility(View.INVISIBLE);
            } else {
                iconLandscapeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity and reports the event as handled; every other item
        // is left to the superclass.
        boolean retValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The framework calls this only with a non-null bundle, after onStart and before onResume,
        // so onResume sees the restored panel. A missing key maps to null, meaning no panel.
        mCurrentActiveFragment = ControlFragment.getControlFragment(savedInstanceState.getString(CURRENT_ACTIVE_FRAGMENT));


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is written only when a panel is open; reading back an absent key gives null, so
        // "no panel" needs no explicit entry.
        if (mCurrentActiveFragment != null)
            outState.putString(CURRENT_ACTIVE_FRAGMENT, mCurrentActiveFragment.name());
        super.onSaveInstanceState(outState);
    }

    public void showNotificationLayout() {
        // The banner is shown only while the app is in the foreground. Setting the reload flag in
        // CameraFilterData tells that shared model to reload its events.
        if (ApplicationCallBackHandler.get().isForeground()) { // if app is in foreground
            CameraFilterData.SHARED_INSTANCE.setIsReloadEvents(true);
            setupForNotificationLayout(R.color.actionbar_background, R.style.notificationTextView, mGcmMessage);
            LogUtils.println(TAG, "Showing Notification, App in foreground");
        } else {
            LogUtils.println(TAG, "There is Notification, but App in background");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the open panel early as well, so the value is in place before any of the later
        // lifecycle steps.
        if (savedInstanceState != null) {
            mCurrentActiveFragment = ControlFragment.getControlFragment(savedInstanceState.getString(CURRENT_ACTIVE_FRAGMENT));
        }
        setContentView(R.layout.activity_camera_controls);
        // Keeps the display from sleeping while this live view is in the window.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // The alias extra is the only way this activity learns which device to show; the same
            // key is passed on to every panel.
            String deviceAlias = extras.getString("renrizaDeviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        }

        // Without a device, none of the views are looked up, and the activity finishes instead.
        if (null == mDevice) { // if there is no device, finish activity
            LogUtils.println("ERROR: deviceAlias is NULL !!!!!!!!!!!");
            finish();
        } else {
            mVideoImageView = (ImageView) findViewById(R.id.camera_view_image);
            mGLView = (VideoPlayerGLSurface) findViewById(R.id.OpenGLView);
            // Zoom and pan on the GL surface produce the CCZoomFactorEvent handled above.
            mGLView.setZoomAndPanEnabled(true);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                // Landscape hides the action bar. Portrait puts the device's display name in a
                // custom title and a back arrow, whose click onClick treats as finish.
                if (2 == getResources().getConfiguration().orientation) { // landscape
                    actionBar.hide();
                } else {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                    actionBar.setCustomView(R.layout.actionbar_tittle);
                    View customActionBarView = actionBar.getCustomView();
                    LetterSpacingTextView actionBarTitleText = (LetterSpacingTextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
                    actionBarTitleText.setSpacing(1.0f);
                    actionBarTitleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOOK);
                    actionBarTitleText.setText(mDevice.getSettings().getDisplayName());
                    TextView actionBarBackView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
                    actionBarBackView.setOnClickListener(this);
                }
            }
            // Orientation 1 is portrait. Only portrait sets up and slides down the notification
            // banner, on a black background.
            if (1 == getResources().getConfiguration().orientation) { // portrait only
                setupForNotificationLayout(android.R.color.black, R.style.notificationTextViewCameraControls, mGcmMessage);
                slideDownNotifications();
            }

            setupIcons();
            setupCameraToggle();
        }
    }

    /**
     * Hides both video views, then after 60 ms shows only the one matching the GPU. A GLES 2
     * device gets the GL surface back and any other device gets the image view; the second view
     * stays hidden.
     */
    public void handleScreenShot() {
        mGLView.setVisibility(View.INVISIBLE);
        mVideoImageView.setVisibility(View.INVISIBLE);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0 or newer.
        final boolean mIsES2Supported = configurationInfo.reqGlEsVersion >= 0x20000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsES2Supported) {
                    mGLView.setVisibility(View.VISIBLE);
                } else {
                    mVideoImageView.setVisibility(View.VISIBLE);
                }
            }
        }, 60);
    }

    /**
     * Must run after setContentView. It also stores the panel container that calculateTop later
     * repositions. The music and brightness icons take their starting colour from ControlsState;
     * the talkback icon is only recoloured by events.
     */
    private void setupIcons() {
        mCameraControlsFragmentContainer = (FrameLayout) findViewById(R.id.camera_controls_fragment_container);

        mMicrophoneText = (TextView) findViewById(R.id.microphone_icon);
        mMicrophoneText.setOnClickListener(this);
        mMicrophoneLine = findViewById(R.id.microphone_line);

        mMusicText = (TextView) findViewById(R.id.music_icon);
        mMusicText.setOnClickListener(this);
        mMusicLine = findViewById(R.id.music_line);
        setWhiteNoiseColor();

        mBrightnessText = (TextView) findViewById(R.id.brightness_icon);
        mBrightnessText.setOnClickListener(this);
        mBrightnessLine = findViewById(R.id.brightness_line);
        setBrightnessColor();

        mShareText = (TextView) findViewById(R.id.share_icon);
        mShareText.setOnClickListener(this);
        mShareLine = findViewById(R.id.share_line);

        mProgress = findViewById(R.id.orgami_grey_progress_layout);
    }

    /**
     * The toggle is hidden only when the device reports a view-mode camera count other than 2. If
     * capabilities, camera capabilities or view modes are missing, it stays visible.
     */
    private void setupCameraToggle() {
        mCameraToggle = (CameraToggle) findViewById(R.id.camera_toggle);
        mCameraToggle.setDevice(mDevice);

        DeviceCapabilities deviceCapabilities = mDevice.getCapabilities();
        if (deviceCapabilities != null) {
            CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
            if (camCapabilities != null) {
                ViewModes viewModes = camCapabilities.getViewModes();
                if (viewModes != null) {
                    if (viewModes.getCams() != 2) {
                        mCameraToggle.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("gcm-message"));
        // startVideo runs on every resume, so the shared player is re-bound to this activity's
        // views each time it returns to the foreground.
        startVideo();

        VideoPlayerAll.SHARED_INSTANCE.setSurfaceVisibleState(true);

        // Panels are tagged with their enum name, so the same name finds an existing one.
        Fragment shownPanel = mCurrentActiveFragment == null ? null : getFragmentManager().findFragmentByTag(mCurrentActiveFragment.name());
        if (mCurrentActiveFragment != null && (shownPanel == null || !shownPanel.isVisible())) {
            // switchFragment works as a toggle, so a panel still showing (a plain pause and
            // resume) is left open; one not showing yet (the activity made again) is opened.
            switchFragment(mCurrentActiveFragment);
        }
    }

    /**
     * Gives outside code the GL surface that the shared player draws into.
     */
    public VideoPlayerGLSurface getGlSurface() {
        return mGLView;
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, matching the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
        // Tells the shared player its surface is hidden; onResume and startVideo set it back to
        // true.
        VideoPlayerAll.SHARED_INSTANCE.setSurfaceVisibleState(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so panel and zoom events update icons
        // only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

        // If the user is no longer logged in when the activity stops, it returns
        // HomeActivity.FINISH_KICKOUT to its caller and closes itself.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            setResult(HomeActivity.FINISH_KICKOUT);
            finish();
        }
    }

    private void startVideo() {
        // Binds this activity's GL surface, image view and progress view to the shared player
        // before the stream is started.
        VideoPlayerAll.SHARED_INSTANCE.setVideoContainer(this, mGLView, mVideoImageView, mProgress, null);
        VideoPlayerAll.SHARED_INSTANCE.resizeOpenGlView();
        VideoPlayerAll.SHARED_INSTANCE.setSurfaceVisibleState(true);
        if (mDevice != null) {
            // Streams by device alias; the player's frame state then decides the first enable or
            // disable of the buttons.
            VideoPlayerAll.SHARED_INSTANCE.startVideo(mDevice.getDeviceAlias());
            // buttons stay disabled until a video frame has been received
            updateControlButtons(VideoPlayerAll.SHARED_INSTANCE.isFrameReceived());
        }
    }

    /**
     * Left empty, so no extra step runs after the base class sets up the banner.
     */
    @Override
    protected void postNotificationSetup() {
        // No-op
    }

    /**
     * Left empty, so dismissing the banner does nothing beyond the base class's own handling.
     */
    @Override
    protected void onDismissNotification() {
        // No-op
    }

    @Override
    public void onClick(View v) {
        // Each icon maps to one panel, the back arrow closes the activity, and any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.actionbar_back_arrow:
                finish();
                break;
            case R.id.microphone_icon:
                switchFragment(ControlFragment.TALKBACK_FRAGMENT);
                break;
            case R.id.music_icon:
                switchFragment(ControlFragment.WHITE_NOISE_FRAGMENT);
                break;
            case R.id.brightness_icon:
                switchFragment(ControlFragment.BRIGHTNESS_FRAGMENT);
                break;
            case R.id.share_icon:
                switchFragment(ControlFragment.SHARE_FRAGMENT);
                break;
        }
    }

    /**
     * Tapping the open panel's icon closes it; any other icon replaces whatever is in the
     * container. For example, tapping the microphone adds a TalkbackFragment tagged
     * "TALKBACK_FRAGMENT" and shows its line. Tapping it again removes the panel, hides every line
     * and sets mCurrentActiveFragment to null.
     */
    public void switchFragment(ControlFragment controlFragment) {
        Log.d(TAG, String.format("switchFragment: tag: %s", controlFragment));
        if (null == mDevice) {
            Log.e(TAG, "switchFragment: cannot switch fragment, current device is null");
        }

        // Lines (and, in landscape, the container position) are set before the open or close
        // decision. The close branch then clears the lines again.
        setFragmentVisibility(controlFragment);

        Fragment targetFragment = getFragmentManager().findFragmentByTag(controlFragment.name());
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        // The same fade is used for entering, exiting and both back-stack directions.
        tr.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // isVisible is false for a fragment that was never added, is detached or is hidden, so any
        // of those cases opens a new panel.
        if (targetFragment != null && targetFragment.isVisible()) { // turn off current one
            Log.d(TAG, "Fragment already visible: " + controlFragment);
            tr.remove(targetFragment);
            setSelectedLineVisibility(null);
            tr.commit();
            mCurrentActiveFragment = null;
        } else { // add new one
            Fragment newFragment = null;

            Bundle arguments = new Bundle();
            // Each panel gets the device alias under the same key the activity itself was started
            // with.
            arguments.putString("renrizaDeviceAlias", mDevice.getDeviceAlias());

            switch (controlFragment) {
                case TALKBACK_FRAGMENT:
                    newFragment = new TalkbackFragment();
                    newFragment.setArguments(arguments);
                    break;
                case WHITE_NOISE_FRAGMENT:
                    newFragment = new WhiteNoiseFragment();
                    newFragment.setArguments(arguments);
                    break;
                case BRIGHTNESS_FRAGMENT:
                    newFragment = new BrightnessFragment();
                    newFragment.setArguments(arguments);
                    break;
                case SHARE_FRAGMENT:
                    newFragment = new ShareFragment();
                    newFragment.setArguments(arguments);
                    break;
            }

            // replace removes any other panel in the container, so at most one of them is attached
            // at a time.
            tr.replace(R.id.camera_controls_fragment_container, newFragment, controlFragment.name());
            // Each opening adds a back-stack entry named after the panel, so Back pops the last
            // opening before it leaves the activity.
            tr.addToBackStack(controlFragment.name());
            tr.commit();
            mCurrentActiveFragment = controlFragment;
        }
    }

    /**
     * Landscape also repositions the panel container; portrait only moves the selection line.
     */
    private void setFragmentVisibility(ControlFragment controlFragment) {
        if (2 == getResources().getConfiguration().orientation) { // landscape
            setFragmentVisibilityLandscape(controlFragment);
        } else { // portrait
            setSelectedLineVisibility(controlFragment);
        }
    }

    private void setFragmentVisibilityLandscape(
            final ControlFragment controlFragment) {
        setSelectedLineVisibility(controlFragment);

        // calculate top of controls group
        calculateTop(controlFragment);
    }

    /**
     * Hides all four lines, then shows the one for the given panel; null leaves them all hidden.
     */
    private void setSelectedLineVisibility(
            ControlFragment controlFragment) {
        mMicrophoneLine.setVisibility(View.INVISIBLE);
        mMusicLine.setVisibility(View.INVISIBLE);
        mBrightnessLine.setVisibility(View.INVISIBLE);
        mShareLine.setVisibility(View.INVISIBLE);

        if (controlFragment != null)
            switch (controlFragment) {
                case TALKBACK_FRAGMENT:
                    mMicrophoneLine.setVisibility(View.VISIBLE);
                    break;
                case WHITE_NOISE_FRAGMENT:
                    mMusicLine.setVisibility(View.VISIBLE);
                    break;
                case BRIGHTNESS_FRAGMENT:
                    mBrightnessLine.setVisibility(View.VISIBLE);
                    break;
                case SHARE_FRAGMENT:
                    mShareLine.setVisibility(View.VISIBLE);
                    break;

            }
    }

    /**
     * In landscape, places the panel container next to its icon. Share is aligned to the bottom of
     * the icon layout. The others drop that rule and get a top margin from the container's height
     * after the next layout pass.
     */
    private void calculateTop(final ControlFragment controlFragment) {
        final RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams) mCameraControlsFragmentContainer.getLayoutParams();
        if (ControlFragment.SHARE_FRAGMENT == controlFragment) { // we wil position this relative to icon
            fragmentParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.icon_layout_landscape);
            mCameraControlsFragmentContainer.setLayoutParams(fragmentParams);
            Log.d(TAG, String.format("calculateTop aligning %s to bottom of icon layout", controlFragment.name()));
        } else {
            // An anchor of 0 removes the ALIGN_BOTTOM rule that an earlier share panel may have
            // left.
            fragmentParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            final ViewTreeObserver viewTreeObserver = mCameraControlsFragmentContainer.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first callback so the listener runs once per call;
                        // setLayoutParams below would otherwise start another layout pass and call
                        // it again.
                        mCameraControlsFragmentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int totalHeight = mCameraControlsFragmentContainer.getHeight();
                        // With a height of 800 px, segment is 200, giving top margins of 0 for
                        // talkback, 400 for white noise and 800 for brightness. Share never
                        // reaches this branch and keeps whatever margin it had before.
                        int segment = totalHeight / 4; // we have 4 sections

                        Log.d(TAG, String.format("calculateTop %s totalHeight=%d, segment=%d ", controlFragment.name(), totalHeight, segment));

                        switch (controlFragment) {
                            case TALKBACK_FRAGMENT:
                                fragmentParams.topMargin = 0;
                                break;
                            case WHITE_NOISE_FRAGMENT:
                                fragmentParams.topMargin = segment * 2;
                                break;
                            case BRIGHTNESS_FRAGMENT:
                                fragmentParams.topMargin = segment * 4;
                                break;
                        }

                        mCameraControlsFragmentContainer.setLayoutParams(fragmentParams);
                    }
                });
            }
        }
    }

    /**
     * White noise counts as on when ControlsState reports playback enabled for this device.
     */
    private boolean isWhiteNoiseEnabled() {
        return ControlsState.SHARED_INSTANCE.isPlaybackEnabled(mDevice);
    }

    public void setWhiteNoiseColor() {
        if (isWhiteNoiseEnabled()) {
            mMusicText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            mMusicText.setTextColor(getResources().getColor(R.color.renriza_grey));
        }
    }

    /**
     * Brightness state is read from the shared ControlsState for this device.
     */
    public boolean isBrightnessEnabled() {
        return ControlsState.SHARED_INSTANCE.isBrightnessEnabled(mDevice);
    }

    public void setBrightnessColor() {
        if (isBrightnessEnabled()) {
            mBrightnessText.setTextColor(getResources().getColor(R.color.renriza_white));
        } else {
            mBrightnessText.setTextColor(getResources().getColor(R.color.renriza_grey));
        }
    }

    /**
     * status is true while the video is loading, so the buttons are enabled only when loading
     * ends.
     */
    public void onVideoLoadStatusChange(boolean status) {
        // buttons are disabled while the video is loading
        updateControlButtons(!status);
    }

    /**
     * Runs on the UI thread because it may be called from the player's callbacks. Each view is
     * touched only if it exists and its enabled state actually changes.
     */
    private void updateControlButtons(final boolean pEnable){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != mCameraToggle && mCameraToggle.isEnabled() != pEnable){
                    mCameraToggle.setEnabled(pEnable);
                }
                if(null != mMicrophoneText && mMicrophoneText.isEnabled() != pEnable){
                    mMicrophoneText.setEnabled(pEnable);
                }
                if(null != mMusicText && mMusicText.isEnabled() != pEnable){
                    mMusicText.setEnabled(pEnable);
                }
                if(null != mBrightnessText && mBrightnessText.isEnabled() != pEnable){
                    mBrightnessText.setEnabled(pEnable);
                }
                if(null != mShareText && mShareText.isEnabled() != pEnable){
                    mShareText.setEnabled(pEnable);
                }
            }
        });

    }

    /**
     * Panel identities. Their names serve as fragment tags, back-stack names and saved-state
     * values.
     */
    private enum ControlFragment {
        TALKBACK_FRAGMENT, WHITE_NOISE_FRAGMENT, BRIGHTNESS_FRAGMENT, SHARE_FRAGMENT;

        /**
         * Filled once when the class loads. Unlike valueOf, lookup returns null for an unknown or
         * null key instead of throwing.
         */
        private static Map<String, ControlFragment> stringMap = new HashMap<String, ControlFragment>();

        static {
            stringMap.put(TALKBACK_FRAGMENT.name(), TALKBACK_FRAGMENT);
            stringMap.put(WHITE_NOISE_FRAGMENT.name(), WHITE_NOISE_FRAGMENT);
            stringMap.put(BRIGHTNESS_FRAGMENT.name(), BRIGHTNESS_FRAGMENT);
            stringMap.put(SHARE_FRAGMENT.name(), SHARE_FRAGMENT);
        }

        public static ControlFragment getControlFragment(String key) {
            return stringMap.get(key);
        }
    }
}
