/*
 * Keeps one app-wide video player that starts a device's stream and takes its decoded frames
 * through the ImageListener callbacks, then draws them on an OpenGL surface or on an ImageView.
 * setVideoContainer must be called before startVideo, because it binds the parent activity and
 * views, and it picks the drawing path that imageUpdated, startVideo and snapShot all read. Frames
 * come in through imageUpdated, which sends each one to openGlUpdate or imageViewUpdate. Those
 * methods queue work on the UI thread, and switchViewsVisibility there shows the video once enough
 * frames have come. Recording and snapshots share the same state: mIsRecording, the last YUV frame
 * kept under mSnapshotLock, and the last video size reported by videoSizeUpdated.
 */
package com.renriza.seedonkandroid.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.im.LimitedBuffer;
import com.renriza.im.MediaScanListener;
import com.renriza.im.MediaScanner;
import com.renriza.im.MediaWrapper;
import com.renriza.im.RecordingListener;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ImageListener;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.VideoConnectionManager;
import com.renriza.mobilesdk.VideoFrameData;
import com.renriza.mobilesdk.VideoRecorder;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.activity.CameraControlsActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.events.AppInBackgroundEvent;
import com.renriza.seedonkandroid.view.VideoPlayerGLSurface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An enum with one constant acts as a process-wide singleton, so every activity that calls
 * setVideoContainer rebinds the same player state rather than getting its own.
 */
public enum VideoPlayerAll implements ImageListener, AuthenticationManager.OnLogoutFinishedListener, MediaScanListener, RecordingListener  {
    SHARED_INSTANCE;

	public static final String TAG = "VideoPlayer";

	/**
	 * switchViewsVisibility reveals the video only once mFrameCount is greater than this, so the
	 * first few frames after startVideo leave the progress indicator showing.
	 */
	private static final int SKEEP_FRAMES_COUNT = 3;

	/**
	 * Because this is false, setVideoContainer's choice of OpenGL depends only on whether the
	 * device supports OpenGL ES 2.0.
	 */
	private static final boolean USE_IMAGE_VIEW_ONLY = false;

	/**
	 * Chooses the drawing path in imageUpdated and startVideo, and the snapshot source in
	 * snapShot.
	 */
	protected boolean mUseOpenGL;

	private VideoPlayerGLSurface mGLView;
	private ImageView mVideoImageView;
	private RelativeLayout mOfflineIconView;
	private View mProgressIndicator;
	/**
	 * Display size in pixels, read again only when setVideoContainer gets a different parent
	 * activity.
	 */
	private int mHeight ;
	private int mWidth;
	private boolean mIsSurfaceVisible;
	private Context mContext;
	private AlertDialog mAlertDialog;
	
	private int mRecWidth = 320;
	private int mRecHeight = 240;

	/**
	 * Passes bitmaps from the frame callback to imageRenderer on the UI thread, and is emptied in
	 * startVideo when the device changes.
	 */
	private LimitedBuffer bmVector = new LimitedBuffer(2, 2);
	/**
	 * Built up front so that stopVideo can run before any startVideo without a null manager.
	 */
	private VideoConnectionManager mVideoManager = new VideoConnectionManager();
	Activity mParentActivity;
	/**
	 * Alias of the device now streaming; stopVideo clears it, so the next startVideo call for any
	 * alias starts a new stream.
	 */
	private String mDeviceAlias = "";
	private Device mDevice;

	/**
	 * Reset by startVideo and incremented once per imageUpdated call, and compared against
	 * SKEEP_FRAMES_COUNT.
	 */
	private long mFrameCount = 0;
	private boolean mIsHomeActivity = true;
	private boolean mIsES2Supported = false;

	private boolean mIsFrameReceived = false;

	/**
	 * For YUV frames mBmpIn is reused while the frame size stays the same; for ARGB frames a new
	 * bitmap is made each time.
	 */
	private Bitmap mBmpIn = null, mBmpOut = null;
	private int[] argb32 = null;
	/**
	 * Scaled view size worked out in videoSizeUpdated and applied to the GL surface's layout
	 * params.
	 */
	private int m_scaleW, m_scaleH;
	private IntBuffer buf = null;
	private RenderScript mRenderScript = null;
	private Allocation mInputAllocation = null, mOutputAllocation = null;
	/**
	 * Last media format reported by imageUpdated; snapShot reads it to decide between the stored
	 * YUV frame and the ImageView's bitmap.
	 */
	private int mVideoType = Device.Codec.UNKNOWN.getValue();

	private MediaScanner mMediaScanner = new MediaScanner();
	/**
	 * Copy of the latest YUV frame, written in openGlUpdate and read in snapShot, both under
	 * mSnapshotLock.
	 */
	private byte[] mLastYuvFrame = null;	
	private static Object mSnapshotLock = new Object();
	private long lastSnapShotTime = 0;
	/**
	 * Last size passed to videoSizeUpdated; snapShot uses it to convert the stored YUV frame and
	 * resizeOpenGlView reuses it.
	 */
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	
	//Variables for Recording
	private VideoRecorder mVideoRecorder = null;
	/**
	 * Set only from recRun's result and cleared by stopRecording; it gates every call to
	 * mVideoRecorder.
	 */
	private boolean mIsRecording = false;
	private long lastRecordTime = 0;
	/**
	 * Seconds elapsed in the current recording, shown by mOneSecTimeoutTask.
	 */
	private int mOneSecCount = 0;
	private TextView mRecordTimerText;
	/**
	 * These handlers bind to the looper of the thread that first touches SHARED_INSTANCE, so the
	 * timers and recRun run on that thread.
	 */
	private Handler mOneSecHandler = new Handler();
	private Handler mRecHandler = new Handler();
	private Handler recHandler = new Handler();
	/**
	 * Stays false until an H.264 key frame arrives, so encodedVideoDataUpdated writes no encoded
	 * frames before it; startRecording resets it.
	 */
	private boolean m_gotKeyFrameForRecording = false;

	/**
	 * EventBus delivers this after startVideo registers the player; it stops the stream and clears
	 * mDeviceAlias when the app goes to the background.
	 */
	public void onEvent(AppInBackgroundEvent event) {
        LogUtils.println(TAG, "AppInBackgroundEvent stopping video, logging off");
		stopVideo();
		if(AuthenticationManager.getInstance().isLoggedIn()) {
		}
	}
	
	//Method to set Surface View Visibility state
	public void setSurfaceVisibleState(boolean visibilityValue) {
		mIsSurfaceVisible = visibilityValue;
	}

	/**
	 * Rebinds the views for the current screen. The RenderScript context and display metrics are
	 * rebuilt only when the activity differs from the bound one, while the OpenGL check and the
	 * view assignment run on every call.
	 */
	public void setVideoContainer(Activity parentActivity, VideoPlayerGLSurface glSurface, ImageView videoImageView, View progressIndicator, RelativeLayout _mOfflineIconView) {
		boolean checkVideoSize = !USE_IMAGE_VIEW_ONLY;
		if(!parentActivity.equals(mParentActivity)){
			mParentActivity = parentActivity;
			mContext = parentActivity.getApplicationContext();
			mRenderScript = RenderScript.create(parentActivity);
			DisplayMetrics metrics = new DisplayMetrics();
			mParentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mHeight = metrics.heightPixels;
			mWidth = metrics.widthPixels;
		}

		// Check if the system supports OpenGL ES 2.0.
		final ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion packs the major version into the upper 16 bits, so 0x20000 is ES 2.0; for
		// example, 0x30000 gives true and 0x10001 gives false.
		mIsES2Supported = (configurationInfo.reqGlEsVersion < 0x20000)?false:true;
		mUseOpenGL = (checkVideoSize && mIsES2Supported);

		if(mUseOpenGL) {
			mProgressIndicator = progressIndicator;
			mOfflineIconView = _mOfflineIconView;
			
			// The renderer of the surface being replaced is paused before the new one is resumed,
			// so the old surface is not left rendering.
			if(mGLView != null && mGLView.getGLRenderer() != null) {
				mGLView.onPause();
			}
			
			mGLView = glSurface;
			
			if(mGLView != null && mGLView.getGLRenderer() != null){
				mGLView.onResume();
			}
		} else {
			mVideoImageView = videoImageView;
		}
	}

	/**
	 * Does nothing when the alias is already streaming. Otherwise it stops the audio and the old
	 * stream, looks up the device, and clears queued bitmaps. It then starts video and audio only
	 * if the device is online, shows the progress indicator and hides the video views until frames
	 * arrive.
	 */
	public void startVideo(String deviceAlias) {
        mMediaScanner.setMediaScanListener(this);
		if(!mDeviceAlias.equals(deviceAlias)) {
			AppAudioPlayer.SHARED_INSTANCE.stopAudio();
			stopVideo();

        mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // On a null device the method returns before the frame counters are reset or the views
        // changed, and mDeviceAlias stays cleared.
        if (mDevice == null) {
            LogUtils.println(TAG, " Device is NULL");
            return;
        }

        // empty any old video frames
        bmVector.eraseAll();

			try {
				Log.d(TAG, "starting video for device alias " + deviceAlias);
				// mDeviceAlias is set only after the connection starts, so an offline device or a
				// thrown exception leaves it cleared and a later call with the same alias tries
				// again.
				if (mDevice.getStatus().isOnline()) {
					mVideoManager = new VideoConnectionManager();
					mVideoManager.startVideo(mDevice, null, this);
					mDeviceAlias = deviceAlias;
					AppAudioPlayer.SHARED_INSTANCE.startAudio(mDevice.getDeviceAlias());
				}
			} catch (Exception ee) {
				Log.e(TAG, "startVideo: " + ee.getMessage());
			}
			Log.d(TAG, "startVideo!!!");
			mFrameCount = 0;
			mIsFrameReceived = false;
			// Show Progress during Loading Video stream.
			if(mProgressIndicator != null) {
				mProgressIndicator.setVisibility(View.VISIBLE);
                Log.d(TAG, "startVideo: Progress VISIBLE");
			}
			
			// Hide the video views until switchViewsVisibility() shows them again.
			if(mUseOpenGL){
				if(mGLView != null){
					mGLView.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "startVideo: openGL video INVISIBLE");
				}
			}else{
				if(mVideoImageView != null) {
					mVideoImageView.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "startVideo: ImageView video INVISIBLE");
				}
			}
		}
	}

	/**
	 * Clearing the alias is what lets notReceivingForTooLong, or any caller, restart the same
	 * device through startVideo.
	 */
	public void stopVideo() {
		mVideoManager.stopVideo();
		mDeviceAlias = "";
	}

	/**
	 * Sends each decoded frame to the active drawing path, records the new media format, and
	 * passes the frame to the recorder. Type 1 frames carry an ARGB int array and type 3 frames
	 * carry a YUV420P byte array.
	 */
	@Override
	public void imageUpdated(int[] bmp, int bmpSize, byte[] yuv, int yuvSize, int width, int height, int imgType,
			int mediaFormat, int rawBufferSize) {
		// Check OpenGl updated.
		if (mUseOpenGL){
			openGlUpdate(yuv, width, height, imgType, yuvSize);
		}else{
			imageViewUpdate(bmp, yuv, yuvSize, width, height, imgType);
		}
		
		// Check Media Format updated.
		if(mVideoType != mediaFormat){
			mVideoType = mediaFormat;
		}
		
		// Video Recording
		if(imgType == 1) {
			if(mIsRecording) 
				mVideoRecorder.recordVideo(false, bmp, bmpSize,  null, 0,  width, height);
		} else if(imgType == 3){
			// YUV frames of H.264 streams are not recorded here, because encodedVideoDataUpdated
			// records their encoded data instead.
			if(mIsRecording && mediaFormat != Device.Codec.H264.getValue())
				mVideoRecorder.recordVideo(true, null, 0, yuv, yuvSize,  width, height);
		}   
		
		mFrameCount++;
	}
	
	/**
	 * Frames are dropped while the surface is marked invisible, and this happens before the
	 * snapshot copy, so snapShot then gets the last frame seen while visible.
	 */
	private void openGlUpdate(byte[] yuv, int width, int height, int imgType, int size) {
		if(!mIsSurfaceVisible) {
			return;
		}
		if(3 == imgType &&  true == mUseOpenGL){
			//Store the last YUV frame for snapshot use
			synchronized (mSnapshotLock) {
				// The buffer is reallocated only when the frame size changes, for example from
				// 640x480 YUV420P (460800 bytes) to 320x240 (115200 bytes).
				if (mLastYuvFrame == null || mLastYuvFrame.length != size)
					mLastYuvFrame = new byte[size];
				System.arraycopy( yuv, 0, mLastYuvFrame, 0, size); //store it
			}		
		}
		
		// Picks up the surface if setVideoContainer ran before the activity created it.
		checkForGLSurface();
		
		// Set mIsFrameReceived = true as frames are being received.
		mIsFrameReceived = true;
		
		// mIsFrameReceived was just set to true, so this always reports false to
		// CameraControlsActivity while frames flow.
		updateControlButtons((mIsFrameReceived)?false:true);
			
		if(mGLView != null){
			if(mGLView.getGLRenderer() != null){
				// The renderer takes the YUV data first, then requestRender asks the surface to
				// draw it.
				mGLView.getGLRenderer().setYuvData(yuv, size, width, height);
				mGLView.requestRender();
			}
		}else{
			LogUtils.println(TAG, " mGLView is null");
		}
		if(mParentActivity != null) {
			// The view changes in switchViewsVisibility must run on the UI thread, so they are
			// posted there once per frame.
			mParentActivity.runOnUiThread(openGlTasksOnUiThread);
		}
	}

	Runnable	openGlTasksOnUiThread = new Runnable() {
		@Override
		public void run() {
			switchViewsVisibility();
		}
	};
	
	
	// Fetch the GL surface from the parent activity if it is not set yet.
	public void checkForGLSurface(){
		if(mGLView == null && mParentActivity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())){
			HomeActivity parentActivity = (HomeActivity)mParentActivity;
			mGLView = parentActivity.getGlSurface();
		}else if(mGLView == null && mParentActivity.getClass().getSimpleName().equals(CameraControlsActivity.class.getSimpleName())){
			CameraControlsActivity parentActivity = (CameraControlsActivity)mParentActivity;
			mGLView = parentActivity.getGlSurface();
		}
	}
	// Make the video views visible and hide the progress and offline views once a few frames have arrived.
	private void switchViewsVisibility(){
		if(mFrameCount > SKEEP_FRAMES_COUNT){
			if(mProgressIndicator != null && mProgressIndicator.getVisibility() == View.VISIBLE) {
				mProgressIndicator.setVisibility(View.INVISIBLE);
            Log.d(TAG, "Paso INV!!!");
			}
			// Hide Offline Icon.
			if(mOfflineIconView != null && mOfflineIconView.getVisibility() == View.VISIBLE && mDevice.getStatus().isOnline()) {
				mOfflineIconView.setVisibility(View.INVISIBLE);
			}
			if(mUseOpenGL){
				if(mGLView != null && mGLView.getVisibility() == View.INVISIBLE){
					mGLView.setVisibility(View.VISIBLE);
                    Log.d(TAG, "switchViewsVisibility: VideoGLSurface VISIBLE");
				}
			}else{
				if(mVideoImageView != null && mVideoImageView.getVisibility() == View.INVISIBLE) {
					mVideoImageView.setVisibility(View.VISIBLE);
                    Log.d(TAG, "switchViewsVisibility: VideoImageView VISIBLE");
				}
			}
		}
	}
	
	@Override
	public void hasMicEnabled(String cameraInRoom, boolean isMicEnabled) {
	}

	public boolean isFrameReceived() {
		return mIsFrameReceived;
	}

	/**
	 * Type 1 builds a new bitmap from the ARGB array. Type 3 converts YUV into argb32 and copies
	 * it into mBmpIn, reusing both while the size stays the same; for example, 640x480 needs
	 * 307200 ints. Any other type queues the previous bitmap again, or returns if there is none
	 * yet.
	 */
	private void imageViewUpdate(int[] bmp, byte[] yuv, int yuvSize, int width, int height, int imgType){
		if(imgType == 1) {
			mBmpIn = Bitmap.createBitmap(bmp, width, height, Bitmap.Config.ARGB_8888);
		} else if (imgType == 3 ){
			// The ARGB buffer and the bitmap it is copied into are made for the frame's size.
			if (argb32 == null || argb32.length != width * height) {
				argb32 = new int[width * height];
			}
			if (mBmpIn == null || !mBmpIn.isMutable() || mBmpIn.getWidth() != width || mBmpIn.getHeight() != height) {
				mBmpIn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			MediaWrapper.Yuv420PToArgb(width, height, yuv, yuvSize, argb32);
			if(mBmpIn != null) {
				buf = IntBuffer.wrap(argb32);
				mBmpIn.copyPixelsFromBuffer(buf);
			}
		}
		
		if(mBmpIn == null)
			return;

		// As in openGlUpdate: frames are being received, so the camera controls are enabled.
		mIsFrameReceived = true;
		updateControlButtons(false);
		bmVector.put(mBmpIn);
		if(mParentActivity != null) {
			mParentActivity.runOnUiThread(imageRenderer);
		}
	}

	
	/**
	 * Runs once per queued frame on the UI thread and shows the oldest bitmap taken from bmVector.
	 */
	Runnable	imageRenderer = new Runnable() {
		@Override
		public void run() {
			// Home's pages may not exist yet when the video starts; fetch the image view as
			// checkForGLSurface fetches the GL surface.
			if(mVideoImageView == null && mParentActivity instanceof HomeActivity) {
				mVideoImageView = ((HomeActivity) mParentActivity).getVideoImageView();
			}
			switchViewsVisibility();
			try {
				// More runnables than frames are queued when the full buffer drops one; those
				// find no frame and leave the last one shown.
				Bitmap frame = (Bitmap) bmVector.get();
				if(mVideoImageView != null && frame != null){
					mVideoImageView.setImageBitmap(frame);
				}
			}catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	};
	public int getHeight() {
		return mHeight;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	 /**
	  * May be null when startVideo found no device for the alias.
	  */
	 public Device getDevice(){
     	 return mDevice;
     }

	 public void setDevice(Device _mDevice){
		 this.mDevice = _mDevice;
	 }
	 
	// Method to set Text for timer in record
	public void setRecordTimerText(TextView textview) {
		mRecordTimerText = textview;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	/**
	 * Shows the timeout message and finishes the bound activity.
	 */
	@Override
	public void timeout() {
		LogUtils.println(TAG, "App is on timeout");
		Toast.makeText(mParentActivity.getApplicationContext(), R.string.timeout, Toast.LENGTH_SHORT).show();
		mParentActivity.finish();
	}

	// Restart the video when no frames have arrived for too long.
	@Override
	public void notReceivingForTooLong(long secondsFrameNotReceived) {
		String aliasName = mDeviceAlias;
		stopVideo();

		startVideo(aliasName);
	}

	@Override
	public void videoSizeUpdated(int videoWidth, int videoHeight) {
        Log.d(TAG, "videoSizeUpdated: " + videoWidth + "x" + videoHeight);
		int deviceWidth = 0, deviceHeight = 0;
		Display display = ((WindowManager) mParentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float videoAspectRatio, screenAspectRatio;
		Point size = new Point();
		// If video is available this if block will get video aspect ratio from
		// Video Frame or else fixed ratio for aspect ratio.
		if (videoHeight == 0 || videoWidth == 0) {
			videoAspectRatio = (float) 4 / 3;
		} else {
			videoAspectRatio = (float) videoWidth / videoHeight;
		}
		try {
			display.getSize(size);
			deviceWidth = size.x;
			deviceHeight = size.y;
		} catch (NoSuchMethodError e) { // Older device
			deviceWidth = display.getWidth();
			deviceHeight = display.getHeight();
		}
		// Screen aspect ratio value.
		screenAspectRatio = (float) deviceWidth / deviceHeight;
		// Set video size according to Screen and Video size.
		if (screenAspectRatio > videoAspectRatio) {
			m_scaleH = deviceHeight;
			m_scaleW = (int) (m_scaleH * videoAspectRatio);
		} else if (screenAspectRatio < videoAspectRatio) {
			m_scaleW = deviceWidth;
			m_scaleH = (int) (m_scaleW / videoAspectRatio);
		} else {
			m_scaleH = deviceHeight;
			m_scaleW = deviceWidth;
		}
		mVideoHeight = videoHeight;
		mVideoWidth = videoWidth;
		
		// Code related to OpenGL to set its size.
		mParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGLView != null) {
					ViewGroup.LayoutParams ViewGroup = mGLView.getLayoutParams();
					ViewGroup.width = m_scaleW;
					ViewGroup.height = m_scaleH;
					ViewGroup = mGLView.getLayoutParams();
					ViewGroup.width = m_scaleW;
					ViewGroup.height = m_scaleH;
					mGLView.setLayoutParams(ViewGroup);
				}
			}
		});
	}

	@Override
	public void vbrQualityUpdated(int newQuality) {
	}

	@Override
	public void vbrFPSUpdated(double newFPS) {

	}

    @Override
    public void vbrRealFPSChanged(double oldFps, double newFps) {

    }

    @Override
	public void videoConnTypeUpdated(int newVideoConnType) {
	}
	
	/**
	 * Only CameraControlsActivity gets the load status; other parent activities are ignored.
	 */
	private void updateControlButtons(boolean visibility) {
		if(mParentActivity.getClass().getSimpleName().equals(CameraControlsActivity.class.getSimpleName())) {
			((CameraControlsActivity)mParentActivity).onVideoLoadStatusChange(visibility);
		}
	}
	
	// Record encoded H.264 frames once a key frame has arrived.
	@Override
	public void encodedVideoDataUpdated(VideoFrameData videoFrameData) {
		if (videoFrameData.getVideoFormat() == Device.Codec.H264.getValue()) {
			if(!m_gotKeyFrameForRecording && videoFrameData.isKeyFrame())
				m_gotKeyFrameForRecording = true;
			
			if (mIsRecording && m_gotKeyFrameForRecording)
				mVideoRecorder.recordH264Video(videoFrameData.getVideoFrameData(), 0, videoFrameData.getDataSize());
		} 
	}

	/**
	 * Works out the scaled size again from the last reported video size against the current
	 * display size.
	 */
	public void resizeOpenGlView() {
		videoSizeUpdated(mVideoWidth, mVideoHeight);
	}

	/**
	 * Accepted clicks toggle recording through recRun. For example, clicks at 0 ms, 1500 ms and
	 * 2500 ms start, are ignored, then stop, since only the third is more than 2000 ms after the
	 * last accepted one.
	 */
	public void recordVideo(final Context context, final TextView recordTimer) {
        setRecordTimerText(recordTimer);
        try {
            Long now = System.currentTimeMillis();
            LogUtils.println("time since last valid click: " + (now - lastRecordTime));
            // Ignore clicks that come within 2 seconds of the last valid one.
            if (lastRecordTime == 0 || now - lastRecordTime > 2000) {
                lastRecordTime = now;
                if (mIsRecording) {}
                recHandler.post(recRun);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Called only by recRun and mRecTimeoutTask while mIsRecording is true, so mVideoRecorder is
     * set by then.
     */
    public void stopRecording() {
        mIsRecording = false;
        mVideoRecorder.stopRecording();
        startRecordTimer(false);
    }

    //Will be start video recording
    public boolean startRecording() {
        try {
            Device device = DevicesManager.getInstance().getDeviceByAlias(mDeviceAlias);
            if (device != null) {
                VideoConnectionManager video = VideoConnectionManager.getVideoManagerByDeviceId(device.getDeviceId());
                if (video == null) {
                    return false;
                }
                // Each recording waits for its own first H.264 key frame.
                m_gotKeyFrameForRecording = false;
                // Creating VideoRecorder.
                mVideoRecorder = new VideoRecorder(this, false, false, video.getCurrentVideoWidth(), video.getCurrentVideoHeight());
                // Start recording video.
                if (!mVideoRecorder.startRecording("Tend", video.getCurrentVideoCodec())) {
                    LogUtils.println("mVideoRecorder.startRecording failed");
                    return false;
                }
                startRecordTimer(true);
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Starts or stops the 2 minute recording limit and the on-screen record timer.
    private void startRecordTimer(boolean action) {
        try {
            if(action) {
                mRecHandler.removeCallbacks(mRecTimeoutTask);
                mRecHandler.postDelayed(mRecTimeoutTask, 2*60*1000);
                mOneSecCount = 0;
                mRecordTimerText.setText("0:00");
                mOneSecHandler.removeCallbacks(mOneSecTimeoutTask);
                mOneSecHandler.postDelayed(mOneSecTimeoutTask, 1000);
            } else {
                mOneSecHandler.removeCallbacks(mOneSecTimeoutTask);
                mRecHandler.removeCallbacks(mRecTimeoutTask);

            }
        } catch(Exception e) {
        }
    }

    @Override
    public void scanMedia(final String path) {
        mMediaScanner.scanMediaByName(path, R.string.record_save);
    }

    /**
     * With H.264 on OpenGL, the stored YUV frame is copied under the lock and converted outside
     * it. Otherwise the bitmap shown in the ImageView is saved. Requests are ignored unless more
     * than 1000 ms have passed since the last one.
     */
    public void snapShot() {
        try {
            long now = System.currentTimeMillis();
            // Ignore requests that come within 1 second of the last snapshot.
            if (lastSnapShotTime == 0 || now - lastSnapShotTime > 1000) {
                lastSnapShotTime = System.currentTimeMillis();

                if (mVideoType == Device.Codec.H264.getValue() && mUseOpenGL) {
                    byte[] copyFrame = null;
                    //copy the YUV frame quickly and quit, so we don't block the imageUpdated that updates last frame
                    synchronized (mSnapshotLock) {
                        if (mLastYuvFrame != null) {
                            copyFrame = new byte[mLastYuvFrame.length];
                            System.arraycopy(mLastYuvFrame, 0, copyFrame, 0, mLastYuvFrame.length);
                        }
                    }
                    if (copyFrame != null) {
                        // Sized from the last videoSizeUpdated values, e.g. 640x480 gives 307200
                        // ints, which must match the stored frame's dimensions.
                        int[] outBuff = new int[mVideoWidth * mVideoHeight];
                        MediaWrapper.Yuv420PToArgb(mVideoWidth, mVideoHeight, copyFrame, copyFrame.length, outBuff);
                        Bitmap bm = Bitmap.createBitmap(outBuff, mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
                        takeSnapshot(bm);
                    }
                } else {
                    BitmapDrawable drawable = (BitmapDrawable) mVideoImageView.getDrawable();
                    takeSnapshot(drawable.getBitmap());
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * When external storage is mounted, it writes a quality-100 JPEG to a folder there, named by
     * the current time down to the second. Because snapShot waits more than a second between
     * shots, names differ. Otherwise the image goes into MediaStore under the device's display
     * name.
     */
    public void takeSnapshot(Bitmap bm) {
        OutputStream outStream = null;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dirName = sdRoot + "/" + "Tend";
            File dirFile = new File(dirName);

            if (dirFile.exists() || dirFile.mkdirs()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                String dstr = sdf.format(new Date());
                String fileImgName = dirName + "/" + dstr + ".jpg";

                try {
                    outStream = new FileOutputStream(fileImgName);
                } catch (FileNotFoundException e) {
                    LogUtils.println("Exception while writing image");
                    e.printStackTrace();
                }
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                try {
                    outStream.close();
                    mMediaScanner.scanMediaByName(fileImgName, R.string.snapshot_save);
                } catch (IOException e) {
                    LogUtils.println("Exception while writing image");
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.println(TAG, "Taking pic in else statement");
            int UNIQUE_BUCKET_ID = 111;

            Device device = DevicesManager.getInstance().getDeviceByAlias(mDeviceAlias);
            String disp = device.getSettings().getDisplayName();
            ContentValues values = new ContentValues(7);

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, disp);
            values.put(MediaStore.MediaColumns.TITLE, disp);
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Tend snapshot -" + disp);

            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Tend snapshot");
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, UNIQUE_BUCKET_ID);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

            // The insert returns the content URI whose output stream receives the JPEG bytes.
            Uri uri = TendApplication.getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                outStream = TendApplication.getAppContext().getContentResolver().openOutputStream(uri);
            } catch (FileNotFoundException e) {
                LogUtils.println("Exception while writing image");
                e.printStackTrace();
            }
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            try {
                outStream.close();
            } catch (IOException e) {
                LogUtils.println("Exception while writing image");
                e.printStackTrace();
            }
        }
    }


    /**
     * Toggles recording: stops it if active, otherwise stores whether startRecording succeeded.
     */
    private Runnable recRun = new Runnable() {
        @Override
        public void run() {
            if (mIsRecording) {
                stopRecording();
            } else {
                mIsRecording = startRecording();
            }
        }
    };

    // Will call after one sec when record timer started.
    private Runnable mOneSecTimeoutTask = new Runnable() {

        @Override
        public void run() {
            mOneSecCount = mOneSecCount + 1;
            int min = mOneSecCount / 60;
            int sec = mOneSecCount % 60;
            String sec_str = min + ":";
            if (sec < 10) {
                sec_str += "0" + sec;
            } else {
                sec_str += sec;
            }
            mRecordTimerText.setText(sec_str);
            mOneSecHandler.postDelayed(this, 1000);
        }
    };

    // This will notify after 2 min.
    private Runnable mRecTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if(mIsRecording) {
                // Notify the user that recording stops at the limit.
                Toast.makeText(TendApplication.getAppContext(), "Stop recording after limit", Toast.LENGTH_SHORT).show();
                stopRecording();
            }
        }
    };

    @Override
    public void scanCompleted(int stringResourceID) {
        if (mParentActivity != null) {
			mParentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mContext != null) {
						Toast.makeText(mContext, stringResourceID, Toast.LENGTH_SHORT).show();
					}
				}
			});
        }
    }
    

    @Override
    public void onLogoutSucceeded(AuthenticationManager.LogoutReason logoutReason) {
        Log.d(TAG, "User logged off, Reason: " + logoutReason);
    }

	@Override
	public void onLogoutFailed() {
	}
	
	@Override
	public void onLogoutFailed(AuthenticationManager.LogoutFailureReason logoutFailureReason) {
	}
}
