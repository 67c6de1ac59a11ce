/*
 * Renders live video through an OpenGL ES 2.0 renderer and turns touch gestures into either
 * client-side digital pan and zoom or camera-side PTZ requests. onTouchEvent tracks a
 * NONE/DRAG/ZOOM mode. While dragging it shifts the static offsets in DigitalPTZUtil. It then
 * hands each event to the scale detector while zooming, or to the gesture detector otherwise.
 * Double taps, flings and pinch ends call performCameraSidePtz, which edits the device's
 * per-camera view state and sends it to DevicesManager, with results reported back through the
 * ViewStateUpdateListener callbacks. Which path a gesture takes is decided each time by the three
 * support checks, and isCamSidePtzSupported also replaces mDevice with the manager's current copy.
 */
package com.renriza.seedonkandroid.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.renriza.im.MyGLRenderer;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.ViewMode;
import com.renriza.mobilesdk.ViewModes;
import com.renriza.mobilesdk.ViewState;
import com.renriza.seedonkandroid.events.CCHideCamControls;
import com.renriza.seedonkandroid.events.CCZoomFactorEvent;
import com.renriza.seedonkandroid.model.PTZActionType;
import com.renriza.seedonkandroid.util.DigitalPTZUtil;
import com.renriza.seedonkandroid.util.VideoPlayerAll;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

/**
 * view to render live streaming video
 */
public class VideoPlayerGLSurface extends GLSurfaceView implements MyGLRenderer.OnTransctPTZListener, DevicesManager.ViewStateUpdateListener {

    private static final String TAG = VideoPlayerGLSurface.class.getSimpleName();

    // pan/zoom utils
    private static int NONE = 0;
    /**
     * Values held in mode: DRAG is set by the first finger down, ZOOM once another pointer lands,
     * and NONE by a double tap that does not go to the camera.
     */
    private static int DRAG = 1;
    private static int ZOOM = 2;
    /**
     * Never reassigned here, so with its initial INVALID value initGestureListener always creates
     * the scale detector.
     */
    private Device.PTZType m_ptzType = Device.PTZType.INVALID; // ptz type for current device
    private Context mContext;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Starts false, so onTouchEvent ignores every touch until setZoomAndPanEnabled(true) is
     * called.
     */
    private boolean mIsZoomAndPanEnabled = false;
    private MyGLRenderer mGLRender = null;
    private int mode = NONE;
    /**
     * Last touch position; it is overwritten on every move, so each move's delta is measured from
     * the previous event, not from the gesture start.
     */
    private int startX, startY;
    /**
     * Video size from VideoPlayerAll, used to turn pixel deltas into fractions of the video for
     * the digital pan.
     */
    private int mWidth, mHeight;
    private DigitalPTZUtil mDigitalPTZ;

    private PTZToast mPTZToast; // PTZ related toast to show zoom status

    // Renriza device that this GLSurfaceView renders
    private Device mDevice;

    public VideoPlayerGLSurface(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerGLSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Checks for ES 2.0, wires the renderer when present, resets the shared digital-PTZ state and
     * builds the gesture detectors.
     */
    private void init(Context context) {

        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version into the upper 16 bits, so 0x20000 means version
        // 2.0 or later.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        mContext = context;
        // Taken from the shared player at construction; isCamSidePtzSupported later replaces it
        // with the DevicesManager copy.
        mDevice = VideoPlayerAll.SHARED_INSTANCE.getDevice();

        if (supportsEs2) {
            // Request an OpenGL ES 2.0 compatible context.
            mGLRender = new MyGLRenderer();
            // The client version must be set before setRenderer, and setRenderMode only after it,
            // because GLSurfaceView requires that order.
            setEGLContextClientVersion(2);
            setRenderer(mGLRender);
            mGLRender.setmCallback(this);
            setRenderMode(RENDERMODE_WHEN_DIRTY);

        } else {
            // No renderer is installed in this case, so getGLRenderer returns null.
            Log.d(TAG, "2.0 not supported");
        }

        // Static flag shared with every other user of DigitalPTZUtil, so constructing a view
        // resets it for all of them.
        DigitalPTZUtil.isDigitalPTZ = false;
        mDigitalPTZ = new DigitalPTZUtil();
        // Seeds the helper with the renderer's texture coordinates; onTouchEvent reads them as the
        // edges of the visible region.
        mDigitalPTZ.setCoordVertices(MyGLRenderer.getCoordVertices());
        mHeight = VideoPlayerAll.SHARED_INSTANCE.getHeight();
        mWidth = VideoPlayerAll.SHARED_INSTANCE.getWidth();

        mPTZToast = new PTZToast(context);
        Toast mPTZHintToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        mPTZHintToast.setGravity(Gravity.TOP | Gravity.LEFT, 20, 20);


        // init gesture listener
        initGestureListener(context);
    }

    /**
     * init the gesture listener
     */
    public void initGestureListener(Context context) {
        // A null handler makes the detector use the calling thread's looper, here the UI thread.
        mGestureDetector = new GestureDetector(context, new GestureListener(), null, true);

        // The null check keeps a second call from replacing an existing scale detector; without
        // one, pinches in onTouchEvent reach nothing.
        if (m_ptzType != Device.PTZType.PTZ_2 && null == mScaleGestureDetector) {
            mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        }
    }

    public MyGLRenderer getGLRenderer() {
        return mGLRender;
    }

    public void setZoomAndPanEnabled(boolean nonliveModeOn) {
        this.mIsZoomAndPanEnabled = nonliveModeOn;
    }

    /**
     * private GestureListener class for double-tap gesture
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Because of short-circuiting, the RESET request is sent only when client-side zoom is off
         * and camera-side PTZ is available; the tap is always consumed.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // check if client side zoom supported
            boolean isClientSizeZoomSupported = isClientSizeZoomSupported();

            // if not client side zoom, we try do the ptz from camera side
            if (!isClientSizeZoomSupported && isCamSidePtzSupported() && performCameraSidePtz(PTZActionType.PTZ_ACTION_RESET)) {
                if (isClientSidePtzSupported() || m_ptzType == Device.PTZType.PT_ONLY) {
                }
            } else {
                // if it's not camera side ptz, we should reset the mode to NONE
                mode = NONE;
            }

            return true;
        }

        /**
         * Only for camera-side PTZ. Vertical travel over 800 px cancels the fling. Otherwise the
         * first direction with more than 120 px of travel and over 200 px/s of speed wins, and
         * horizontal is checked first. For example, a 150 px swipe to the right at 300 px/s sends
         * PTZ_ACTION_LEFT, and a downward swipe sends PTZ_ACTION_UP.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (isCamSidePtzSupported()) {
                try {
                    if (Math.abs(e1.getY() - e2.getY()) > 800) {
                        return false;
                    }
                    if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
                        if (performCameraSidePtz(PTZActionType.PTZ_ACTION_LEFT)) {
                        }
                    } else if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
                        if (performCameraSidePtz(PTZActionType.PTZ_ACTION_RIGHT)) {
                        }
                    } else if ((e2.getY() - e1.getY()) > 120 && Math.abs(velocityY) > 200) {
                        if (performCameraSidePtz(PTZActionType.PTZ_ACTION_UP)) {
                        }
                    } else if ((e1.getY() - e2.getY()) > 120 && Math.abs(velocityY) > 200) {
                        if (performCameraSidePtz(PTZActionType.PTZ_ACTION_DOWN)) {
                        }
                    }
                } catch (Exception ee) {
                }

                return true;

            } else {
                return false;
            }
        }
    }

    /**
     * private ScaleGestureListener class for pinch gesture
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Scale factor seen at the previous onScale event; onScaleBegin resets it to 1 so each
         * pinch starts fresh.
         */
        float startScaleFactor = 1.0f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startScaleFactor = 1.0f;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // check if client side zoom supported
            boolean isClientSizeZoomSupported = isClientSizeZoomSupported();

            // zoom on the client side, clamped between 1x and 8x
            if (isClientSidePtzSupported() || isClientSizeZoomSupported) {

                // Only the change since the last event is applied. Growth is weighted 1.5 and
                // shrinking 2.5, so zooming out is faster. Example: zoomFloat 2.0, previous 1.0,
                // current 1.1 gives 2.15; current 0.9 instead gives 1.75. The result is clamped to
                // MIN_ZOOM..MAX_ZOOM. An unchanged factor takes the shrink branch with 0 and just
                // re-shows the value.
                float currentFactor = detector.getScaleFactor();

                float factor = 0.0f;
                if (currentFactor > startScaleFactor) {
                    factor = ((currentFactor - startScaleFactor) * 1.5f);

                    if (DigitalPTZUtil.zoomFloat + factor > DigitalPTZUtil.MAX_ZOOM) {
                        DigitalPTZUtil.zoomFloat = DigitalPTZUtil.MAX_ZOOM;
                        setZoomTextView(DigitalPTZUtil.MAX_ZOOM);
                    } else {
                        DigitalPTZUtil.zoomFloat += factor;
                        setZoomTextView(DigitalPTZUtil.zoomFloat);
                    }
                } else {
                    factor = ((startScaleFactor - currentFactor) * 2.5f);
                    if (DigitalPTZUtil.zoomFloat - factor < DigitalPTZUtil.MIN_ZOOM) {
                        DigitalPTZUtil.zoomFloat = DigitalPTZUtil.MIN_ZOOM;
                        setZoomTextView(DigitalPTZUtil.MIN_ZOOM);
                    } else {
                        DigitalPTZUtil.zoomFloat -= factor;
                        setZoomTextView(DigitalPTZUtil.zoomFloat);
                    }
                }
                startScaleFactor = currentFactor;
            }

            // The superclass returns false, so the detector keeps measuring from the gesture start
            // and getScaleFactor stays cumulative; that is why the previous value is subtracted
            // above.
            return super.onScale(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            boolean isClientSizeZoomSupported = isClientSizeZoomSupported();

            // Sends one camera zoom step per pinch, chosen by the final cumulative factor; a
            // factor of exactly 1.0 sends zoom out.
            if (isCamSidePtzSupported() && !isClientSizeZoomSupported) {
                // try to perform the zoom in camera side
                float factor = detector.getScaleFactor();

                if (factor > 1.0f) {
                    if (performCameraSidePtz(PTZActionType.PTZ_ACTION_ZOOM_IN)) {
                    }
                } else {
                    if (performCameraSidePtz(PTZActionType.PTZ_ACTION_ZOOM_OUT)) {
                    }
                }
            }
        }
    }

    /**
     * Handles digital panning itself, then passes the event to one detector by mode: the scale
     * detector while zooming, the tap and fling detector otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!mIsZoomAndPanEnabled) {
            return false;
        }

        int tempX = (int) event.getX();
        int tempY = (int) event.getY();

        int touchCount = event.getPointerCount();

        // Masking strips the pointer index, so a second finger's ACTION_POINTER_DOWN matches
        // whichever pointer it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startX = tempX;
                startY = tempY;
                // Any pending fix offset is folded into the main offset once per new touch and
                // cleared, so it is not added twice.
                if (0 != DigitalPTZUtil.moveXFix) {
                    DigitalPTZUtil.moveX += DigitalPTZUtil.moveXFix;
                    DigitalPTZUtil.moveXFix = 0.0f;
                }
                if (0 != DigitalPTZUtil.moveYFix) {
                    DigitalPTZUtil.moveY += DigitalPTZUtil.moveYFix;
                    DigitalPTZUtil.moveYFix = 0.0f;
                }
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting two-finger distance in the helper for the pinch that
                // follows.
                if (touchCount >= 2) {
                    mDigitalPTZ.getPrevDistance(event);
                }
                // ZOOM lasts until the next ACTION_DOWN, so later moves of the same gesture no
                // longer pan.
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE: {

                // Magnitudes only; the signed comparisons below pick the direction.
                int moveDeltaX = Math.abs(startX - tempX);
                int moveDeltaY = Math.abs(startY - tempY);

                // Pixel deltas become fractions of the video width and height, the same units as
                // coordVertices.
                float horizonDistance = DigitalPTZUtil.getDigitalMoveSize(moveDeltaX, this.mWidth);
                float verticalDistance = DigitalPTZUtil.getDigitalMoveSize(moveDeltaY, this.mHeight);

                float[] coordVertices = mDigitalPTZ.getCoordVertices();

                if (mode != ZOOM && isClientSidePtzSupported()) {

                    // A move of 5 px or less is skipped, yet startX/startY are still updated
                    // below, so a drag made of tiny steps never pans.
                    float dragDiff = 5f; // in screen units; < 5 ignore
                    float boundaryDiff = 0.001f; // tolerance

                    if (startX - tempX > dragDiff) // swiping right to left
                    {
                        // Indexes 0 and 2 are read as the left and right edges, 1 and 5 as the
                        // vertical ones. A step that would push an edge past 0 or 1 (within the
                        // tolerance) is dropped, not clamped. Example: edge 0.95 plus 0.06 gives
                        // 1.01, which is over 0.999, so there is no move.
                        if (coordVertices[2] + horizonDistance < 1.0f - boundaryDiff) {
                            DigitalPTZUtil.moveX += horizonDistance;
                        }
                    } else if (startX - tempX < -dragDiff) // swiping left to right
                    {
                        if (coordVertices[0] - horizonDistance > boundaryDiff) {
                            DigitalPTZUtil.moveX -= horizonDistance;
                        }
                    }

                    if (startY - tempY > dragDiff) // upward movement
                    {
                        if (coordVertices[1] + verticalDistance < 1.0f - boundaryDiff) {
                            DigitalPTZUtil.moveY += verticalDistance;
                        }
                    } else if (startY - tempY < -dragDiff) // downward movement
                    {
                        if (coordVertices[5] - verticalDistance > boundaryDiff) {
                            DigitalPTZUtil.moveY -= verticalDistance;
                        }
                    }

                }

                // Resetting the start point makes the next move's delta incremental.
                startX = tempX;
                startY = tempY;
                break;
            }
            default:
                break;
        }

        if (null != mScaleGestureDetector && mode == ZOOM) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        if (null != mGestureDetector && mode != ZOOM) {
            mGestureDetector.onTouchEvent(event);
        }

        // Compares the raw action; a lift while still in DRAG posts CCHideCamControls, so taps and
        // drags hide the controls and pinches do not.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mode == DRAG) {
                EventBus.getDefault().post(new CCHideCamControls());
            }
        }

        // While enabled, every event is consumed so parent views never see it.
        return true;
    }


    /**
     * Renderer callback; applies the current static offset through the helper.
     */
    @Override
    public void transctPTZ() {
        mDigitalPTZ.transctPTZ(DigitalPTZUtil.getOffset());
    }

    /**
     * trying to do ptz action from camera side
     *
     * @param type the pinch ptz type
     * @return false if the current camera state does not allow camera side ptz, true otherwise
     */
    private boolean performCameraSidePtz(PTZActionType type) {

        // Works on the DevicesManager copy found by id. Any exception while reading or updating is
        // printed and the method still returns true.
        try {
            String deviceId = mDevice.getDeviceId();
            Device device = DevicesManager.getInstance().getDeviceById(deviceId);
            ViewModes capCamViewModes = device.getCapabilities().getCamCapabilities().getViewModes();
            if (null == capCamViewModes) {
                // there is no view modes supported
                return false;
            }

            int camCount = capCamViewModes.getCams();
            ViewState settingCamViewState = device.getSettings().getCamSettings().getViewState();
            if (null == settingCamViewState) {
                // no renriza cam view state exists
                return false;
            }

            int currentCam = settingCamViewState.getCam();
            // Cameras are numbered from 1; with camCount 2, cam 1 uses list index 0 and cam 2 uses
            // index 1.
            if (currentCam <= 0 || currentCam > camCount) {
                // current cam should greater than 0(1 to be exactly)
                return false;
            }
            List<ViewState.ViewStateForCam> settingCamStateList = settingCamViewState.getCamStateList();
            ViewState.ViewStateForCam viewStateForCam = null;
            if (null != settingCamStateList && currentCam <= settingCamStateList.size()) {
                viewStateForCam = settingCamStateList.get(currentCam - 1);
            } else {
                // the view state for this camera does not exists
                return false;
            }

            if (camCount <= 0 || ViewModes.ViewModeType.FIXED_VIEW == viewStateForCam.getMode()) {
                // currently not a pinchable stream
                return false;
            }
            // Each action edits the current camera's entry in place, then sends the whole
            // ViewState, so the other cameras' entries go along unchanged.
            switch (type) {
                case PTZ_ACTION_LEFT: {
                    viewStateForCam.panLeft();
                    DevicesManager.getInstance().updateViewState(deviceId, settingCamViewState, this);
                    break;
                }
                case PTZ_ACTION_RIGHT: {
                    viewStateForCam.panRight();
                    DevicesManager.getInstance().updateViewState(deviceId, settingCamViewState, this);
                    break;
                }
                case PTZ_ACTION_UP: {
                    viewStateForCam.tiltUp();
                    DevicesManager.getInstance().updateViewState(deviceId, settingCamViewState, this);
                    break;
                }
                case PTZ_ACTION_DOWN: {
                    viewStateForCam.tiltDown();
                    DevicesManager.getInstance().updateViewState(deviceId, settingCamViewState, this);
                    break;
                }
                case PTZ_ACTION_ZOOM_IN: {
                    viewStateForCam.zoomIn();
                    DevicesManager.getInstance().updateViewState(deviceId, settingCamViewState, this);
                    break;
                }
                case PTZ_ACTION_ZOOM_OUT: {
                    viewStateForCam.zoomout();
                    DevicesManager.getInstance().updateViewState(deviceId, settingCamViewState, this);
                    break;
                }
                case PTZ_ACTION_RESET: {
                    // Reset zeroes pan and tilt and sets zoom to the field of view of the mode
                    // definition matching the current mode; with several matches the last wins,
                    // and with none the zoom is kept.
                    viewStateForCam.setPan(0.0);
                    viewStateForCam.setTilt(0.0);
                    List<ViewMode> viewModeList = capCamViewModes.getCamModeDefinitionList();
                    if (null != viewModeList) {
                        for (ViewMode viewMode : viewModeList) {
                            ViewModes.ViewModeType modeType = viewMode.getType();
                            if (modeType == viewStateForCam.getMode()) {
                                LogUtils.println("======== view mode type : " + modeType + ";  fov: " +
                                        viewMode.getFieldOfView());
                                viewStateForCam.setZoom(viewMode.getFieldOfView());
                            }
                        }
                    }
                    DevicesManager.getInstance().updateViewState(deviceId, settingCamViewState, this);
                    break;
                }

                default:

                    break;
            }
        } catch (Exception ee) {
            // no need to handle any error info here, simply pass
            ee.printStackTrace();
        }

        return true;
    }

    /**
     * check if client side support zoom, based on the camera's ptz type and hardware platform
     *
     * @return true if zoom is done on the client side
     */
    private boolean isClientSizeZoomSupported() {
        // Decided only by the raw ptz type code; any exception while reading capabilities yields
        // false.
        boolean clientsizeZoomSupported = false;
        try {
            switch (mDevice.getCapabilities().getCamCapabilities().getPtzType()) {
                case 6:
                {
                    clientsizeZoomSupported = true;
                    break;
                }
                case 5: // only Compro platforms zoom on the client side
                {
                    // Type 5 counts only when the hardware platform string starts with the prefix
                    // checked below; missing hardware or platform leaves false.
                    if (mDevice.getHardware() == null || mDevice.getHardware().getPlatform() == null) {
                        // do nothing; clientsizeZoomSupported = false
                    } else if (mDevice.getHardware().getPlatform().startsWith("Compro")) {
                        clientsizeZoomSupported = true;
                    }
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e) {
        }

        return clientsizeZoomSupported;
    }

    /**
     * check if pan and tilt on client side supported
     *
     * @return true if pan and tilt on client side supported
     */
    private boolean isClientSidePtzSupported() {
        // Client-side pan needs an owned device with no camera-side PTZ; the nested call also
        // refreshes mDevice.
        if (mDevice != null && mDevice.isMyDevice() && !isCamSidePtzSupported()) {
            return true;
        }

        return false;
    }

    /**
     * check if if pan, tilt, and zoom on camera side supported; refreshes mDevice from the devices manager
     *
     * @return true if pan, tilt, and zoom on camera side supported
     */
    private boolean isCamSidePtzSupported() {

        // Side effect: mDevice is replaced by the manager's lookup. If that returns null, mDevice
        // becomes null and all three support checks report false from then on.
        boolean isPtzSupported = false;

        if (mDevice != null && mDevice.isMyDevice()) {
            mDevice = DevicesManager.getInstance().getDeviceById(mDevice.getDeviceId());

            if (mDevice != null) {
                ViewModes capCamViewModes = mDevice.getCapabilities().getCamCapabilities().getViewModes();
                ViewState settingCamViewState = mDevice.getSettings().getCamSettings().getViewState();
                if (null == capCamViewModes || null == settingCamViewState) {
                    // this means no PTZ supported at this camera side
                    // OR no renriza cam view state exists
                    return false;
                }

                int camCount = capCamViewModes.getCams();
                int currentCam = settingCamViewState.getCam();
                if (camCount <= 0 || (currentCam < 1 || currentCam > camCount)) {
                    // current cam should greater than 0(1 to be exactly)
                    return false;
                }
                List<ViewState.ViewStateForCam> settingCamStateList = settingCamViewState.getCamStateList();
                ViewState.ViewStateForCam viewStateForCam = null;
                if (null != settingCamStateList && currentCam <= settingCamStateList.size()) {
                    viewStateForCam = settingCamStateList.get(currentCam - 1);
                } else {
                    // the view state for this camera does not exists
                    return false;
                }
                /*
                 * if this camera is in fixed view or an unknown view mode,
                 * then this camera does not support any PTZ operation,
                 * so just return false here
                 */
                if (null != viewStateForCam) {
                    ViewModes.ViewModeType viewModeType = viewStateForCam.getMode();
                    // Unlike performCameraSidePtz, UNKNOWN is rejected here too, along with
                    // FIXED_VIEW.
                    if (viewModeType == ViewModes.ViewModeType.FIXED_VIEW
                            || viewModeType == ViewModes.ViewModeType.UNKNOWN) {
                        return false;
                    }
                } else {
                    return false;
                }

                isPtzSupported = true;
            }
        }

        return isPtzSupported;
    }

    /**
     * Show the current zoom ratio in a toast while the orientation is portrait,
     * otherwise post it as a zoom factor event
     *
     * @param factor pinch zoom level
     */
    public void setZoomTextView(float factor) {
        // Portrait shows a toast, landscape posts CCZoomFactorEvent. The "#.0" pattern gives one
        // decimal, for example 1.75 becomes "1.8X".
        if (Configuration.ORIENTATION_PORTRAIT == mContext.getResources().getConfiguration().orientation) {
            DecimalFormat df = new DecimalFormat("#.0");
            String factorStr = df.format(factor) + "X";
            mPTZToast.setZoomRatio(mContext.getApplicationContext(), factorStr);
            mPTZToast.show();
        } else {
            EventBus.getDefault().post(new CCZoomFactorEvent(factor));
        }
    }

    //ViewStateUpdateListener implements
    @Override
    public void onViewStateUpdateSucceeded(String devId) {
        // Only logs; on failure the view state already changed locally by performCameraSidePtz is
        // not restored.
        LogUtils.println("===== onViewStateUpdateSucceeded: " + devId);
    }

    @Override
    public void onViewStateUpdateFailed(int errorCode, ErrorResponse errorResponse) {
        LogUtils.println("===== onViewStateUpdateFailed: " + errorCode);
    }

}
