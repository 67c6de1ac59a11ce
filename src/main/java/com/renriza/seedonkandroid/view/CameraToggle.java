/*
 * Two-position switch between a camera's full view (left, cam 1) and its region-of-interest view
 * (right, cam 2). setDevice shows the side that matches the device's current cam. While the view
 * is enabled, a tap moves the toggle, then toggle fetches the device's current object from
 * DevicesManager, checks that it reports exactly two cams, and sends a ViewState with the chosen
 * cam through updateViewState without a listener. Because no result comes back, the toggle keeps
 * the tapped side whether or not the device changes.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ViewState;
import com.renriza.seedonkandroid.R;
import com.renriza.util.MyStaticObject;

public class CameraToggle extends BaseToggleView {

    private static final String TAG = CameraToggle.class.getSimpleName();

    private Device mDevice;

    public CameraToggle(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.zoom_out_icon), context.getString(R.string.interest_icon));
    }

    public CameraToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.zoom_out_icon), context.getString(R.string.interest_icon));
    }

    public CameraToggle(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.zoom_out_icon), context.getString(R.string.interest_icon));
    }

    @Override
    public void onClick(View v) {
        // The listeners sit on the child icons, and disabling this layout does not disable them,
        // so the enabled check is made here.
        if(CameraToggle.this.isEnabled()){
            switch (v.getId()) {
                case R.id.left_pos_icon:
                    if (!getPosition().equals(POSITION.LEFTPOS)) {
                        Log.d(TAG, "LEFT POSITION IS SELECTED");
                        setPosition(POSITION.LEFTPOS);
                        setBgColor(POSITION.LEFTPOS);
                        toggle(MODE.FULL_VIEW);
                    }
                    break;
                case R.id.right_pos_icon:
                    if (!getPosition().equals(POSITION.RIGHTPOS)) {
                        Log.d(TAG, "RIGHT POSITION IS SELECTED");
                        setPosition(POSITION.RIGHTPOS);
                        setBgColor(POSITION.RIGHTPOS);
                        toggle(MODE.ROI);
                    }
                    break;

            }
        }
    }


    /**
     * Returns early when no device is set, when the manager no longer knows the id, or when the
     * camera count is not 2. In all of these cases the toggle has already moved.
     */
    private void toggle(MODE mode) {
        if (mDevice == null) {
            return;
        }
        String devId = mDevice.getDeviceId();
        // Replaces the stored device with the manager's object for the same id. If the manager has
        // none, mDevice becomes null and later taps send nothing.
        mDevice = DevicesManager.getInstance().getDeviceById(devId);

        if (mDevice == null) {
            return;
        }

        int NUMBER_OF_CAMS = mDevice.getCapabilities().getCamCapabilities().getViewModes().getCams();

        if (NUMBER_OF_CAMS != 2) {
            return;

        }


        ViewState currentViewState = mDevice.getSettings().getCamSettings().getViewState();
        // A device without a view state still gets a fresh one, so the chosen cam can be sent.
        if(currentViewState == null){
            currentViewState = new ViewState();
        }
        int currentCam = currentViewState.getCam();

        // Example: a tap to the right while cam is 1 resets the zoom index to 0, sets cam 2 and
        // sends it. If cam is already 2, nothing is sent.
        if (mode.equals(MODE.ROI)) {
            if (currentCam != 2) {
                //reset any zoom factor
                MyStaticObject.setZoomRateIndex(0);

                // Switch to the ROI cam
                currentViewState.setCam(2);

                // A null listener means neither success nor failure is reported back to this view.
                DevicesManager.getInstance().updateViewState(mDevice.getDeviceId(), currentViewState, null);
            }
        } else if (mode.equals(MODE.FULL_VIEW)) {
            if (currentCam != 1) {
                currentViewState.setCam(1);
                DevicesManager.getInstance().updateViewState(mDevice.getDeviceId(), currentViewState, null);
            }
        }

    }

    /**
     * Any cam value other than 1 shows the right side. If the device or any settings step is null,
     * the exception is printed and the position stays unchanged, but the device is still kept.
     */
    public void setDevice(Device dev) {
        mDevice = dev;
        try{
            int cam = mDevice.getSettings().getCamSettings().getViewState().getCam();
            if(cam == 1){
                setPosition(POSITION.LEFTPOS);
                setBgColor(POSITION.LEFTPOS);
            }
            else {
                setPosition(POSITION.RIGHTPOS);
                setBgColor(POSITION.RIGHTPOS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private enum MODE {ROI, FULL_VIEW}
}
