/*
 * Shows the account's cameras in a swipeable pager above a sliding-up panel that lists one day's
 * timeline events, with a date scroller and a bar chart. Events load in two chained phases:
 * loadEvents("user","LOG_ENTRY") sets isLoadingUserEvents, and the success callback stores those
 * entries in mEventList. It then requests camera "AUDIO_DATAONLY" events and merges both lists.
 * getEventsList filters the merged list to mScrollDate before setEventListAdapter shows it. Video
 * playback goes to the VideoPlayerAll shared instance, bound to the views of the current pager
 * page. The activity also registers itself for device updates and logout, leaving for
 * AccountActivity when the session ends.
 */
package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.Event;
import com.renriza.mobilesdk.EventItems;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.ISO8601DateFormat;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.adapter.CameraPagerAdapter;
import com.renriza.seedonkandroid.adapter.EventListAdapter;
import com.renriza.seedonkandroid.application.ApplicationCallBackHandler;
import com.renriza.seedonkandroid.fragment.BarChartFrag;
import com.renriza.seedonkandroid.fragment.OnboardOverlayHelpDialogFragment;
import com.renriza.seedonkandroid.listener.OnSwipeTouchListener;
import com.renriza.seedonkandroid.model.CameraFilterData;
import com.renriza.seedonkandroid.model.EventItem;
import com.renriza.seedonkandroid.text.TendTypefaceSpan;
import com.renriza.seedonkandroid.util.CheckInternetCon;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.UpdatingFWUtil;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.seedonkandroid.view.VideoPlayerGLSurface;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Each listener interface is implemented here so callbacks arrive on this instance. Device updates
 * are registered in setCameraViewPagerAdapter, logout in onResume, refresh in onCreate, panel
 * slides in setupSlidingUpPanel, and event retrieval per request in loadEvents.
 */
public class HomeActivity extends BaseNotificationActivity implements View.OnClickListener,
        DevicesManager.DeviceUpdateListener, SlidingUpPanelLayout.PanelSlideListener,
        EventsManager.OnEventItemRetrievalListener, AuthenticationManager.OnLogoutFinishedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shows mScrollDate formatted by Utils.formatDate; it is also the drag handle of the sliding
     * panel and takes the swipe and double-tap gestures.
     */
    private TextView mDateText;
    /**
     * Next-day arrow; it is kept invisible while the scroller shows today, so the user cannot move
     * past the current day.
     */
    private TextView mDateNextText;
    private TextView mRightArrow, mLeftArrow;
    /**
     * Made visible by getEventsList and the retrieval callbacks whenever the filtered day has
     * nothing to list.
     */
    private TextView mNoEventsText ;

    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private ViewPager mSleepLogPager;
    private ListView mEventListView;

    private SlidingUpPanelLayout mSlidingUpLayout;
    private SwipeRefreshLayout swipeRefreshLayout ;

    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Refreshed from DevicesManager in setCameraViewPagerAdapter and on every pager scroll.
     * onResume restarts video only when it is non-empty, and openCameraSettingsActivity shows an
     * alert when it is empty.
     */
    private List<String> mDeviceAliasList;

    /**
     * Used both as the request code for AccountSettingsActivity and as the result code tested in
     * onActivityResult. Any launched activity that returns a result of this value finishes Home.
     */
    public static int FINISH_HOME_ACTIVITY =1;
    /**
     * Request code for the camera controls and settings screens; onActivityResult never looks at
     * request codes, only at the result code.
     */
    public static final int FINISH_KICKOUT = 2;
    /**
     * Last push message received; showNotificationLayout reads it, so it must be assigned before
     * that call.
     */
    private String mGcmMessage = "";

    /**
     * Day whose events are listed. It starts at Utils.getCurrentDay(), is moved one day at a time
     * by getPreviousDay and getNextDay, and is reset to today by reloadCurrentDayEvents.
     */
    private Date mScrollDate;
    /**
     * Between the two load phases this holds only the user entries; after the camera phase it
     * holds the merged list for every day returned, and getEventsList picks one day out of it.
     */
    private List<Event> mEventList;

    private CameraPagerAdapter mCameraViewPagerAdapter;

    /**
     * Guards adapter creation so the camera pager adapter is built once per activity instance;
     * later calls to setCameraViewPagerAdapter only refresh the alias list and the update
     * listener.
     */
    private boolean mIsFirstDevice = true;
      /**
     * This page change listener allows us to hide the arrows when the user is on the first and last pages of the view pager
     */
    private ViewPager.OnPageChangeListener cameraViewPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Each scroll callback re-reads the alias list and recomputes both arrows from the
            // adapter's page count and the current position, so the arrows track pages added or
            // removed.
            if(DevicesManager.getInstance()!=null) {
                mDeviceAliasList = DevicesManager.getInstance().getDeviceAliasList(true , false);
                mRightArrow.setVisibility(Utils.calcCameraRightArrowVisibility(mCameraViewPagerAdapter.getCount() , position));
                mLeftArrow.setVisibility(Utils.calcCameraLeftArrowVisibility(mCameraViewPagerAdapter.getCount() , position));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {

            // The player is pointed at the new page's surface, image, progress and offline views
            // before starting, so frames for the selected camera are drawn on the page now on
            // screen.
            VideoPlayerAll.SHARED_INSTANCE.setVideoContainer(HomeActivity.this,
                    mCameraViewPagerAdapter.getGLSurface(position),
                    mCameraViewPagerAdapter.getVideoImageView(position),
                    mCameraViewPagerAdapter.getProgress(position),
                    mCameraViewPagerAdapter.getOfflineIconView(position));

            VideoPlayerAll.SHARED_INSTANCE.setSurfaceVisibleState(true);
            VideoPlayerAll.SHARED_INSTANCE.startVideo(mCameraViewPagerAdapter.getItem(position));
        }
    } ;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // The message is stored first because showNotificationLayout takes its text from
            // mGcmMessage.
            mGcmMessage= message;
            showNotificationLayout();

            // Jumps the scroller back to today and then reloads both phases; if a refresh is
            // already spinning, swipeRefresh returns without starting another load.
            reloadCurrentDayEvents();
            swipeRefresh();

            LogUtils.println(TAG, "GCM message: " + message);
        }
    };
    public void showNotificationLayout(){

        // The notification bar is shown only while the application is in the foreground; in the
        // background the message is just logged, though mGcmMessage still keeps it.
        if(ApplicationCallBackHandler.get().isForeground()) {
            setupForNotificationLayout(R.color.actionbar_background,
                    R.style.notificationTextView, mGcmMessage);
            LogUtils.println(TAG, "Showing Notification, App in foreground");
        }
        else{
            LogUtils.println(TAG, "There is Notification, but App in background");
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // A closed Home must not hear the next sign-in's device updates.
        if (DevicesManager.getInstance() != null && DevicesManager.getInstance().getDeviceUpdateListener() == this)
            DevicesManager.getInstance().setDeviceUpdateListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        //We use this flag to keep the screen lit while the user is still using the app.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The custom action bar view carries three icons whose clicks go through onClick, told
        // apart by their view ids.
        mActionBar = HomeActivity.this.getActionBar();

        if (mActionBar != null)
        {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.actionbar_layout);
            View customView = mActionBar.getCustomView();

            TextView appSettingsIcon = (TextView) customView.findViewById(R.id.app_settings_textview);
            TextView editIcon = (TextView) customView.findViewById(R.id.edit_textview);
            TextView settingsIcon = (TextView) customView.findViewById(R.id.settings_textview);


            appSettingsIcon.setOnClickListener(this);
            editIcon.setOnClickListener(this);
            settingsIcon.setOnClickListener(this);

        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

         swipeRefreshLayout.setOnRefreshListener(this);

        mNoEventsText = (TextView) findViewById(R.id.no_events_text_view);

        mRightArrow = (TextView) findViewById(R.id.right_arrow_textview);
        mLeftArrow = (TextView) findViewById(R.id.left_arrow_textview);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The page listener is attached before setCameraViewPagerAdapter installs the adapter, so
        // the first page selection is already observed.
        mViewPager.setOnPageChangeListener(cameraViewPageListener);
        mViewPager.setOnClickListener(this);

        mRightArrow.setOnClickListener(this);
        mLeftArrow.setOnClickListener(this);
        // Resizes the camera container before the adapter and the panel height are computed from
        // it.
        handleTablet();

        // The order matters: the camera pager must exist before setupSlidingUpPanel measures it,
        // and setupSlidingUpPanel sets mScrollDate and mEventListView, which the event callbacks
        // started by swipeRefresh use.
        setCameraViewPagerAdapter();
        setupSlidingUpPanel();
        swipeRefresh();
        // The onboarding overlay is shown on each creation until the stored flag reports it as
        // shown.
        if(!SharedPrefsHelper.getOnboardOverlayHelpShownStatus(this)) {
            showDialog();
        }
    }


    // Overlay dialog for the first time start
    void showDialog() {

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, pressing back pops it and removes the
        // dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        OnboardOverlayHelpDialogFragment.newInstance().show(ft, "dialog");
    }



    public void swipeRefresh(){
        // Posting defers the work to the refresh layout's message queue, so it runs on the UI
        // thread after the current layout pass rather than inside onCreate.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // A load under way brings the day's events already; a second one would be
                        // taken for its camera phase and list the user's entries twice.
                        if (swipeRefreshLayout.isRefreshing()) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(true);
                        // CheckInternetCon delivers its answer in onPostExecute. When offline the
                        // spinner is cleared here; when online it is cleared later by the camera
                        // phase of onEventItemRetrievalSucceeded or by onEventItemRetrievalFailed.
                        new CheckInternetCon(){
                            @Override
                            protected void onPostExecute(Boolean isAvailabe) {
                                if(isAvailabe){
                                    // Only the first phase is started here; the camera-event phase
                                    // is chained from the success callback.
                                    loadEvents("user", "LOG_ENTRY");
                                }
                                else {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }.execute();

                    }
                }
        );
    }
    public void handleTablet(){

        // Both flags come from resource qualifiers; isTablet is tested first, so a device with
        // both set gets 800. The heights are raw pixels, not density-independent units.
        boolean isTabletSize = this.getResources().getBoolean(R.bool.isTablet);
        boolean is7inchTabletSize = this.getResources().getBoolean(R.bool.is7inchTablet);

        if(isTabletSize){
            RelativeLayout cameraViewLayout = (RelativeLayout) findViewById(R.id.camera_view_layout);
            cameraViewLayout.getLayoutParams().height = 800;
        }else if(is7inchTabletSize){
            RelativeLayout cameraViewLayout = (RelativeLayout) findViewById(R.id.camera_view_layout);
            cameraViewLayout.getLayoutParams().height = 500;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each request to reload is acted on once.
        if(CameraFilterData.SHARED_INSTANCE.isReloadEvents()){
            CameraFilterData.SHARED_INSTANCE.setIsReloadEvents(false);
            reloadCurrentDayEvents();
            swipeRefresh();
        }
        // The authentication manager is created on demand, and the logout listener is set again on
        // each resume so this activity receives logout callbacks.
        if (AuthenticationManager.getInstance() == null) {
            AuthenticationManager.init();
        }
        AuthenticationManager.getInstance().setLogoutListener(this);
        // Registered here and unregistered in onPause, so "gcm-message" broadcasts are handled
        // only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("gcm-message"));
        // With no cameras known, both the login check and the video restart are skipped; with
        // cameras but no login the activity finishes.
        if(mDeviceAliasList != null && !mDeviceAliasList.isEmpty()) {
            if (AuthenticationManager.getInstance().isLoggedIn()) {
                // After the first creation this call only re-reads the alias list and re-registers
                // the device listener, since mIsFirstDevice is already false.
                setCameraViewPagerAdapter();
                Device selectedDevice = DevicesManager.getInstance().getDeviceByAlias(mCameraViewPagerAdapter.getItem(mViewPager.getCurrentItem()));
                // Video starts only for a device whose info has been parsed; otherwise the first
                // qualifying onDeviceUpdated call starts it.
                if (selectedDevice != null && selectedDevice.isDeviceInfoParsed()) {
                    startVideo();
                }
            } else {
                finish();
            }
        }
        // Applies any camera rename recorded while another screen was open.
        updateCameraDisplayName();
    }

    public void startVideo(){

        // Same binding as onPageSelected, but for whatever page is current; it needs
        // mCameraViewPagerAdapter to be set.
        Log.e(TAG, "startVideo "+mCameraViewPagerAdapter.getItem(mViewPager.getCurrentItem()));

        VideoPlayerAll.SHARED_INSTANCE.setVideoContainer(this,
                mCameraViewPagerAdapter.getGLSurface(mViewPager.getCurrentItem()),
                mCameraViewPagerAdapter.getVideoImageView(mViewPager.getCurrentItem()),
                mCameraViewPagerAdapter.getProgress(mViewPager.getCurrentItem()),
                mCameraViewPagerAdapter.getOfflineIconView(mViewPager.getCurrentItem()));
        VideoPlayerAll.SHARED_INSTANCE.setSurfaceVisibleState(true);
        VideoPlayerAll.SHARED_INSTANCE.startVideo(mCameraViewPagerAdapter.getItem(mViewPager.getCurrentItem()));
    }

    /**
     * Returns the video surface of the page currently shown.
     */
    public VideoPlayerGLSurface getGlSurface(){
        return  mCameraViewPagerAdapter.getGLSurface(mViewPager.getCurrentItem());
    }

    /**
     * Returns the still image view of the page currently shown.
     */
    public ImageView getVideoImageView(){
        return mCameraViewPagerAdapter.getVideoImageView(mViewPager.getCurrentItem());
    }

    public void updateCameraDisplayName(){
        if(mCameraViewPagerAdapter != null) {
            TextView cameraDisplayText = mCameraViewPagerAdapter.getCameraDisplayNameView(mViewPager.getCurrentItem());
            LogUtils.println(TAG, " text view = " + cameraDisplayText);
            if(cameraDisplayText != null) {

                // A pending rename is applied once and then cleared by resetting the name to empty
                // with the flag false.
                if(CameraFilterData.SHARED_INSTANCE.isChangeDisplayName()) {
                    cameraDisplayText.setText(CameraFilterData.SHARED_INSTANCE.getDisplayName());
                    CameraFilterData.SHARED_INSTANCE.setDisplayName("" , false);
                }
            }
        }
    }

    @Override
    public void onPause() {

        // Unregistered before super.onPause so no broadcast is handled once the activity is
        // leaving the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();

    }

    public void setUpAnalyticalGraphs() {

        // Local single-page adapter for the chart pager. getCount is 1, so only position 0 is ever
        // requested and it yields a new BarChartFrag.
        class GraphPagerAdapter extends FragmentPagerAdapter {
            public GraphPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new BarChartFrag();
                    default:
                        return null;
                }
            }

        }

        GraphPagerAdapter mGraphPagerAdapter = new GraphPagerAdapter(this.getSupportFragmentManager());
        mSleepLogPager = (ViewPager) findViewById(R.id.sleeplog_pager);

        boolean isTabletSize = this.getResources().getBoolean(R.bool.isTablet);
        boolean is7inchTabletSize = this.getResources().getBoolean(R.bool.is7inchTablet);

        // Pixel heights for the chart pager on large and 7-inch tablets; other devices keep the
        // layout's height.
        if(isTabletSize){
            mSleepLogPager.getLayoutParams().height = 400;
        }else if(is7inchTabletSize){
            mSleepLogPager.getLayoutParams().height = 250;
        }
        mSleepLogPager.setVisibility(View.VISIBLE);
        mSleepLogPager.setAdapter(mGraphPagerAdapter);
    }

    /**
     * Initializes the Sliding Up Panel
     */
    private void setupSlidingUpPanel() {
        mSlidingUpLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mSlidingUpLayout.setPanelSlideListener(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header and footer are inflated without a parent and then added to the list view below,
        // so they scroll with the events.
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.home_slideup_list_header, null, false);
        LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.home_slideup_list_footer, null, false);

        Button envMonitorButton = (Button) findViewById(R.id.envMonitorBtn);

        mDateText = (TextView) findViewById(R.id.dateText);
        // The scroller starts on today, which is why the next-day arrow starts invisible.
        mScrollDate = Utils.getCurrentDay();
        mDateText.setText(Utils.formatDate(Utils.getCurrentDay()));

        TextView leftArrowText = (TextView) findViewById(R.id.date_left_arrow);
        leftArrowText.setOnClickListener(this);

        mDateNextText = (TextView) findViewById(R.id.date_right_arrow);
        mDateNextText.setOnClickListener(this);
        mDateNextText.setVisibility(View.INVISIBLE);

        // Swiping right goes back a day and swiping left goes forward; each handler returns false.
        mDateText.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
              public boolean onSwipeRight() {
                 getPreviousDay();
                    return false ;
            }

            @Override
            public boolean onSwipeLeft() {
              getNextDay();
              return false;
            }

            @Override
            public boolean onDoubleTapEventWrapper() {
                reloadCurrentDayEvents();
                // Double tap jumps to today and re-filters the events already held in mEventList
                // without a network request.
                setEventListAdapter(getEventsList(mEventList, mScrollDate));
                return false;
            }

            })  ;

        setUpAnalyticalGraphs();

        mSlidingUpLayout.setDragView(mDateText);

        mEventListView = (ListView) findViewById(R.id.listView);

        mEventListView.addHeaderView(header);
        mEventListView.addFooterView(footer);

        envMonitorButton.setOnClickListener(this);

        // setUpAnalyticalGraphs must have run first, because this call uses the mSleepLogPager it
        // assigns.
        mSlidingUpLayout.setDragView(mSleepLogPager);

        // Check that the dimensions of layout have loaded before setting the sliding up panel height
        ViewTreeObserver observer = mViewPager.getViewTreeObserver();
        // The camera pager has no height until it is laid out, so the panel height waits for the
        // first global layout. The listener removes itself first so the height is set only once
        // here.
        if(observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setSlidingPanelCollapsedHeight();
                }
            });
        }
    }

    private void setSlidingPanelCollapsedHeight() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a 1920 px screen with a 72 px status bar, a 168 px action bar view, an 800 px
        // camera pager and no notification gives a collapsed panel height of 1920 - 72 - 168 - 800
        // - 0 = 880.
        int screenHeight = size.y;

        int notificitationHeight = 0;

        // Check if notification layout is visible, if so get it's height
        mNotificationLayout = (RelativeLayout) findViewById(R.id.notification_layout);
        // mNotificationLayout and NOTIFICATION_VIEW_TAG come from the base activity; the
        // notification height is subtracted only when the tagged view exists and is visible.
        View notificationView = mNotificationLayout.findViewWithTag(NOTIFICATION_VIEW_TAG);

        if(notificationView != null && notificationView.getVisibility() == View.VISIBLE) {
            notificitationHeight = getResources().getDimensionPixelSize(R.dimen.notification_textview_height);
        }

        // Set sliding panel collapsed height to (screen height - status bar height - action bar height - camera view height - notification height)
        mSlidingUpLayout.setPanelHeight(screenHeight - getStatusBarHeight() - mActionBar.getCustomView().getHeight() - mViewPager.getHeight() - notificitationHeight );
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's status bar dimension by name. getIdentifier returns 0 when it
        // is not found, and then 0 is used as the height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * This takes a dispalyString and a Typeface and puts an icon in front of the displaystring
     */
    private SpannableStringBuilder createIconTextSpan(String displayString, Typeface textTypeface) {
        // The first character is drawn in the icon font and the rest in textTypeface, so
        // displayString needs at least one character. The font is loaded from assets on every
        // call.
        Typeface fontIcon = Typeface.createFromAsset(getAssets(), "fonts/tend/tend-webfont.ttf");
        SpannableStringBuilder ss = new SpannableStringBuilder(displayString);
        ss.setSpan (new TendTypefaceSpan("" , fontIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan (new TendTypefaceSpan("" , textTypeface), 1, displayString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }

    private void setCameraViewPagerAdapter() {

        Log.d(TAG , "Inside setCameraViewPagerAdapter method");
        DevicesManager devicesManager = DevicesManager.getInstance() ;
        if(devicesManager != null) {
            // The alias list and the listener registration are refreshed on every call, while the
            // adapter is created only on the first call.
            mDeviceAliasList = DevicesManager.getInstance().getDeviceAliasList(true , false);
            DevicesManager.getInstance().setDeviceUpdateListener(this);

            if(mIsFirstDevice) {
                mCameraViewPagerAdapter = new CameraPagerAdapter(this, mDeviceAliasList);
                mViewPager.setAdapter(mCameraViewPagerAdapter);
                // The offscreen limit equals the page count, so every camera page stays alive and
                // its surface and views can be fetched by position. With three cameras, the limit
                // is three.
                mViewPager.setOffscreenPageLimit(mCameraViewPagerAdapter.getCount());
                mIsFirstDevice=false;

            }
        }else {

            String errorMsg = "DevicesManager.getInstance() returned null, cannot get devices";
            Log.e(TAG, errorMsg);

            // Without a devices manager no cameras can be shown, so the user is sent to the
            // account screen and Home closes.
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Returning false means no options menu is displayed.
            return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    public void reloadCurrentDayEvents() {
        // Only the date scroller is reset here; nothing is fetched or re-filtered, so callers
        // follow it with swipeRefresh or setEventListAdapter.
        Date currentDate = Utils.getCurrentDay();
        mDateText.setText(Utils.formatDate(currentDate));
        mScrollDate = currentDate;
        mDateNextText.setVisibility(View.INVISIBLE);


    }

    public void getPreviousDay() {
        // Any step back leaves at least one later day, so the next-day arrow is shown.
        if (mDateNextText.getVisibility() == View.INVISIBLE) {
            mDateNextText.setVisibility(View.VISIBLE);
        }

        // The Utils day helpers take an ISO 8601 string, so the current scroll date is formatted
        // first.
        String newScrollerDateString = ISO8601DateFormat.format(mScrollDate);
        Date newDate = Utils.getPreviousDay(newScrollerDateString);
        mDateText.setText(Utils.formatDate(newDate));
        mScrollDate = newDate;
        setEventListAdapter(getEventsList(mEventList,
                mScrollDate));

    }

    public void getNextDay() {

        String newScrollerDateString = ISO8601DateFormat.format(mScrollDate);
        Date newDate = Utils.getNextDay(newScrollerDateString);
        Date currentDate = Utils.getCurrentDay();

        // A null next day leaves everything unchanged. The scroller only advances when the next
        // day is strictly earlier than Utils.getCurrentDay().
        if(newDate != null) {

                if(newDate.before(currentDate)){
                    mDateText.setText(Utils.formatDate(newDate));
                    mScrollDate = newDate;
                    setEventListAdapter(getEventsList(mEventList,
                            mScrollDate));
                }
                //Dates to compare
                 String CurrentDate=  Utils.formatDate(currentDate);
                // Both dates go through format and parse so only the calendar day is compared;
                // when the next day is today, the next-day arrow is hidden.
                Date newCurrentDate = Utils.parseDate(CurrentDate);
                String FinalDate = Utils.formatDate(newDate);
                Date newFinalDate = Utils.parseDate(FinalDate);
                if(newFinalDate.equals(newCurrentDate)){
                    mDateNextText.setVisibility(View.INVISIBLE);
                }
        }


    }


 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data){
   super.onActivityResult(requestCode, resultCode, data);

    // Only the result code is checked, so any screen started for a result that returns 1 closes
    // Home as well.
    if(resultCode == FINISH_HOME_ACTIVITY){
         LogUtils.println(TAG, " finishing homeActivity");
        finish();
    }
 }
    @Override
    public void onClick(View v) {
        // Clicks from the action bar icons, the camera arrows, the date arrows and the camera view
        // all arrive here and are told apart by view id.
        switch (v.getId()) {
            case R.id.app_settings_textview:
                Intent intent = new Intent(this, AccountSettingsActivity.class);
                startActivityForResult(intent, FINISH_HOME_ACTIVITY);
                break;

            case R.id.settings_textview:
                openCameraSettingsActivity();
                break;

            case R.id.edit_textview:
                Log.d(TAG , "Edit Icon Clicked");
                startNewActivity(BabyLoggingActivity.class);
                break;

            case R.id.right_arrow_textview:
                changePageInViewPager(Utils.cameraViewPagerEnum.NEXT_PAGE);
                break;

            case R.id.left_arrow_textview:
                changePageInViewPager(Utils.cameraViewPagerEnum.PREV_PAGE);
                break;

            case R.id.date_left_arrow:
                Log.d(TAG, "Left Arrow Clicked");
                getPreviousDay();
                break;

            case R.id.date_right_arrow:
                Log.d(TAG, "Right Arrow Clicked");
                getNextDay();
                break;

            case R.id.camera_view_container:
                LogUtils.println(TAG , " Camera View Got clicked");
                openCameraControls(mCameraViewPagerAdapter.getItem(mViewPager.getCurrentItem()));
               break ;

            default:
               break;
        }
    }

    /**
     * Controls open only for an online camera; tapping an offline camera, or one no longer on the
     * account, does nothing.
     */
    private void openCameraControls(String deviceAlias){

        // If camera is online then only navigate to camera controls

        Device selectedDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        // The null check comes first, so a camera no longer on the account counts as offline.
        boolean deviceOnline = selectedDevice != null && selectedDevice.getStatus().isOnline();

        // Controls Activity
        if(deviceOnline) {
            Intent intent = new Intent(this, CameraControlsActivity.class);
            intent.putExtra("renrizaDeviceAlias" , deviceAlias);
            // Started for a result with FINISH_KICKOUT as the request code; the result is handled
            // in onActivityResult.
            startActivityForResult(intent , FINISH_KICKOUT );
        }

    }

    public void openCameraSettingsActivity(){

        // If camera is online then only navigate to camera Settings

        if (!mDeviceAliasList.isEmpty()){
        // With cameras present, an online camera opens settings, an offline camera during a
        // firmware upgrade opens the firmware screen, and any other offline camera shows an alert.
        // An alias with no device does nothing.
        String deviceAlias = mCameraViewPagerAdapter.getItem(mViewPager.getCurrentItem());

        Device selectedDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);

        if(selectedDevice != null) {
            boolean deviceOnline = selectedDevice.getStatus().isOnline();


            if (deviceOnline) {
                Intent intent = new Intent(this, CameraSettingsActivity.class);
                intent.putExtra("renrizaDeviceAlias", deviceAlias);
                startActivityForResult(intent, FINISH_KICKOUT);
            } else if(UpdatingFWUtil.SHARED_INSTANCE.isUpgradingFW()) {
                Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                intent.putExtra("renrizaDeviceAlias", deviceAlias);
                startActivity(intent);
            }else{
                new AlertDialog.Builder(this)
                        .setMessage(R.string.device_is_offline)
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        }
        }else{
            new AlertDialog.Builder(this)
                    .setMessage(R.string.camera_settings_not_available)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }
    }

    /**
     * Create a List of EventItem objects for the given date.
     * Only log entries and loud noise events are included, each with its description text,
     * newest first.
     */
    private List<EventItem> getEventsList(List<Event> eventItemArray,
                                          Date scrollerDate){
        List<EventItem> eventList = new ArrayList<>();
        eventList.clear();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        if(eventItemArray != null) {
            for (Event event : eventItemArray) {
                Event.Type eventType = event.getType();
                Date startTime = event.getStartTime();
                if(eventType != null && startTime != null) {

                    // Convert dates to formatless format in Utils.formattedDate(newDate)
                    // So the time portion is ignored and we are left with just the date
                    String newScrollerDateString = Utils.formatDate(scrollerDate);
                    // This normalization runs for every event even though scrollerDate does not
                    // change inside the loop.
                    Date newScrollerDate = Utils.parseDate(newScrollerDateString);

                    String end = Utils.formatDate(startTime);
                    Date finalTime = Utils.parseDate(end);

                    // compareTo returns 0 only when both normalized dates are the same day. For
                    // example, an event at 14:35 and a scroller time of 09:00 on the same date
                    // both reduce to that date and match.
                    if (finalTime.compareTo(newScrollerDate) == 0) {
                        String category = "";
                        String description = "";

                        // Events without values keep an empty category.
                        if (event.getValues() != null){
                            category = event.getValues().getCategory();
                        }

                        // Only log entries and loud-noise events are added; any other type is
                        // skipped.
                        switch (eventType) {
                            case LOG_ENTRY:
                                description = Utils.generateTimeLineText(this, event);
                                eventList.add(new EventItem(eventType, startTime, description, category));
                                break;
                            case AUDIO_DATAONLY:
                                description = getString(R.string.event_msg_loud_noise);
                                eventList.add(new EventItem(eventType, startTime, description, category));
                                break;
                            default:
                                break;
                        }

                    }
                }

            }
            // getEventsList also sets the no-events label, so callers only need to pass its result
            // to setEventListAdapter.
            if(eventList.isEmpty()){
                mNoEventsText.setVisibility(View.VISIBLE);
            }else{
                mNoEventsText.setVisibility(View.INVISIBLE);
            }

        }else {
            mNoEventsText.setVisibility(View.VISIBLE);
            LogUtils.println(TAG, "no events available or Still loading");
        }
        // Sorts oldest first and then reverses the list. For example, times 08:00, 13:00 and 10:00
        // sort to 08:00, 10:00, 13:00 and are returned as 13:00, 10:00, 08:00. Items with a null
        // time compare as equal.
        Collections.sort(eventList, new Comparator<EventItem>() {
            @Override
            public int compare(EventItem lhs, EventItem rhs) {
                if (lhs.getTime() != null && rhs.getTime() != null) {
                    return lhs.getTime().compareTo(rhs.getTime());
                } else
                    return 0;
            }
        });
        Collections.reverse(eventList) ;
        return eventList;
    }

    @Override
    public void onPanelSlide(View view, float v) {
        Log.d(getClass().getSimpleName(), "In onPanelSlide" + String.valueOf(v));
    }

    @Override
    public void onPanelCollapsed(View view) {
        Log.d(getClass().getSimpleName(), "In On PanelCollapsed");

        // When the panel collapses, the camera pager is made visible again and the left arrow is
        // shown unless the first page is current.
        mViewPager.setVisibility(View.VISIBLE);
        if (mViewPager.getCurrentItem() != 0)
        {
            mLeftArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelAnchored(View view) {
        Log.d(getClass().getSimpleName(), "In onPanelAnchored");
    }

    @Override
    public void onPanelHidden(View view) {
        Log.d(getClass().getSimpleName(), "In onPanelHidden");
    }

    @Override
    public void onPanelExpanded(View view) {
        Log.d(getClass().getSimpleName(), "In onPanelExpanded");
    }



    private void changePageInViewPager(Utils.cameraViewPagerEnum val){
        // A target page below zero is ignored; ViewPager itself clamps a target beyond the last
        // page to the last page.
        if (mViewPager.getCurrentItem() + val.getValue()  >= 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + val.getValue(), true);
        }
    }

    @Override
    protected void postNotificationSetup() {
        // A shown notification bar takes vertical space, so the panel's collapsed height is
        // recomputed.
        setSlidingPanelCollapsedHeight();
    }

    @Override
    protected void onDismissNotification() {
        // Dismissing the bar frees its height, so the collapsed panel height is recomputed.
        setSlidingPanelCollapsedHeight();
    }
    private void startNewActivity(Class activity){
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    @Override
    public void onDeviceUpdated(String deviceID){
        LogUtils.println(TAG, "onDeviceUpdated Listener: " + deviceID) ;
        // Called for any device, but it acts only when the current page's camera is online, has
        // parsed info and has the alias shown on that page.
        Device selectedDevice = DevicesManager.getInstance().getDeviceByAlias(mCameraViewPagerAdapter.getItem(mViewPager.getCurrentItem()));

         // update the adapter so that device Name and icon get refreshed

        if(selectedDevice != null && selectedDevice.getStatus().isOnline() && selectedDevice.isDeviceInfoParsed() && selectedDevice.getDeviceAlias().equals(mCameraViewPagerAdapter.getItem(mViewPager.getCurrentItem()))) {
            Runnable runnable = new Runnable() {
                @Override
                public void run()    {
                    // isStartVideoOnDeviceUpdated lets this run once per activity instance. The
                    // first qualifying update refreshes the pages and offscreen limit, waits 500
                    // ms on the UI thread, then starts the video.
                    if(isStartVideoOnDeviceUpdated) {
                        mCameraViewPagerAdapter.notifyDataSetChanged();
                        mViewPager.setOffscreenPageLimit(mCameraViewPagerAdapter.getCount());
                        isStartVideoOnDeviceUpdated = false;
                    /*Pause briefly to ensure that videoFrameLayout has been made visible*/
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startVideo();
                    }
                }

            };
            runOnUiThread(runnable);
        }

    }
    /**
     * Starts true and is cleared after the first video start triggered by a device update.
     */
    private boolean isStartVideoOnDeviceUpdated = true ;

    @Override
    public void onDeviceUpdateFailed(int i, ErrorResponse errorResponse){

        LogUtils.println(TAG, " Device update failed errorResponse :( " + errorResponse);

    }

    @Override
    public void onEventItemRetrievalSucceeded(EventItems eventItems) {
        List<Event> mergedEventsList = null;
        if(eventItems != null) {

            // Both load phases report to this same callback, and this flag tells them apart: true
            // means the user entries have just arrived.
            if (isLoadingUserEvents) {

                mEventList = eventItems.getEventItemList();
                isLoadingUserEvents = false;
                LogUtils.println(TAG, " user Events Array size " + mEventList.size()) ;
                // Starts the second phase, camera loud-noise events, whose result comes back
                // through this method with the flag now false.
                loadEvents("cam", "AUDIO_DATAONLY");

            } else {

                List<Event> camEventsList = eventItems.getEventItemList();
                // The merged list copies the user entries and then appends the camera events; with
                // no user entries it is just a copy of the camera events.
                if (mEventList != null) {
                    mergedEventsList = new ArrayList<Event>(mEventList);
                    mergedEventsList.addAll(camEventsList);
                } else {
                    if (camEventsList != null) {
                        mergedEventsList = new ArrayList<Event>(camEventsList);
                    }
                }

                // mEventList is cleared and then assigned a fresh copy of the merged list only
                // when a merged list exists.
                mEventList = null;

                if(mergedEventsList != null){

                mEventList = new ArrayList<Event>(mergedEventsList);

                if (!mEventList.isEmpty()) {
                    mNoEventsText.setVisibility(View.INVISIBLE);
                    setEventListAdapter(getEventsList(mEventList, mScrollDate));
                } else {

                    mEventListView.setAdapter(null);
                    mNoEventsText.setVisibility(View.VISIBLE);
                }

                }
                // The spinner stops only after the camera phase; a null result in either phase
                // leaves it spinning.
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        }

    @Override
    public void onEventItemRetrievalFailed() {
        LogUtils.println(TAG, " Event retrieval failed :( ") ;
        // On failure, events already held are still filtered for the current day, so a failed
        // refresh keeps the last list visible.
        if(mEventList != null && !mEventList.isEmpty()) {
            setEventListAdapter(getEventsList(mEventList, mScrollDate));
        } else {

                mEventListView.setAdapter(null);
                mNoEventsText.setVisibility(View.VISIBLE);
            }
        swipeRefreshLayout.setRefreshing(false);
    }

    private boolean isLoadingUserEvents;

    public void loadEvents(String src_type , String eventType) {
        // init is called before every request, and the request names this activity as its result
        // listener.
        EventsManager.init();
        EventsManager eventsManager = EventsManager.getInstance();

        eventsManager.retrieveEventListBySrcTypeAndEventType(src_type, eventType, this);

        // Marks the first phase, which the success callback reads to decide whether to chain the
        // camera request.
        if (src_type.equals("user")) isLoadingUserEvents = true;
    }

    public void setEventListAdapter(List<EventItem> eventItemsList) {

        // A new adapter is built for every list shown.
        EventListAdapter eventListAdapter = new EventListAdapter(this, eventItemsList);
        mEventListView.setAdapter(eventListAdapter);

    }
    @Override
    public  void onRefresh(){
        // When the user pulls, SwipeRefreshLayout already shows its spinner, so unlike
        // swipeRefresh this starts the connectivity check directly.
        new CheckInternetCon(){
            @Override
            protected void onPostExecute(Boolean isAvailabe) {
                if(isAvailabe){
                    loadEvents("user", "LOG_ENTRY");
                }
                else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }.execute();
    }
    @Override
    public void onLogoutSucceeded(AuthenticationManager.LogoutReason logoutReason) {
        LogUtils.println(TAG, "System logged out, Reason: " + logoutReason);

        // User has been logged out, go back to the account screen

        RenrizaAccountManager.getInstance().clearAccount();

        // The logout reason travels in a bundle so AccountActivity can read it.
        Bundle kickOutIntentBundle = new Bundle();
        kickOutIntentBundle.putSerializable(AccountActivity.LOGOUT_REASON_KEY, logoutReason);
        // Playback is stopped before leaving so the shared player is no longer bound to this
        // activity's views.
        VideoPlayerAll.SHARED_INSTANCE.stopVideo();
        Intent kickOutIntent = new Intent(this, AccountActivity.class);
        kickOutIntent.putExtra(AccountActivity.KICK_OUT_INTENT_BUNDLE, kickOutIntentBundle);
        startActivity(kickOutIntent);
        // finishAffinity closes this activity and those below it in the same task affinity, so
        // back cannot return to a signed-out Home.
        finishAffinity();
    }
    /**
     * A failed logout is ignored here; the activity stays as it is.
     */
    @Override
    public void onLogoutFailed(AuthenticationManager.LogoutFailureReason logoutFailureReason) {
    }

    /**
     * The overload without a reason is ignored as well.
     */
    @Override
    public void onLogoutFailed() {
    }
}
