/*
 * Two-position switch between camera mode (left) and video mode (right). A tap on the other side
 * updates the stored mode, the position and the highlight, then posts a CCCameraVideoToggleEvent
 * that carries the matching mode string. checkInitialSate sets the starting side from the stored
 * snapshot preference and posts the same event. No preference is written here, so persisting a
 * choice depends on whoever receives the event.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.events.CCCameraVideoToggleEvent;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

import de.greenrobot.event.EventBus;

public class CamVideoToggleView extends BaseToggleView {

    private static final String TAG = CamVideoToggleView.class.getSimpleName();
    public static final String CAMERA_MODE = "camera_mode";
    public static final String VIDEO_MODE = "video_mode";
    /**
     * Starts as camera mode, matching the base class's starting left position.
     */
    private MODE mMode = MODE.CAMERA_MODE;



    /**
     * Public, unlike the other toggles' mode enums, so callers can compare the result of
     * getToggleMode.
     */
    public enum MODE {CAMERA_MODE, VIDEO_MODE}

    public MODE getToggleMode() {
        return mMode;
    }


    public void setToggleMode(MODE mode) {
        mMode = mode;
    }

    public CamVideoToggleView(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.icon_camera), context.getString(R.string.icon_video_camera));
    }

    public CamVideoToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.icon_camera), context.getString(R.string.icon_video_camera));
    }


    public CamVideoToggleView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.icon_camera), context.getString(R.string.icon_video_camera));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_pos_icon:
                // Taps on the side already chosen post nothing, so listeners only hear of real
                // changes.
                if (!getPosition().equals(POSITION.LEFTPOS)) {
                    mMode = MODE.CAMERA_MODE;
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);
                    EventBus.getDefault().post(new CCCameraVideoToggleEvent(CAMERA_MODE));

                }
                break;
            case R.id.right_pos_icon:
                if (!getPosition().equals(POSITION.RIGHTPOS)) {
                    mMode = MODE.VIDEO_MODE;
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    EventBus.getDefault().post(new CCCameraVideoToggleEvent(VIDEO_MODE));
                }
                break;

        }
    }


    // Syncs the toggle with the stored snapshot mode and posts the matching event
    public void checkInitialSate() {

        LogUtils.println(TAG, "Checking initial states");
        // True means camera mode on the left, false means video mode on the right. Unlike a tap,
        // this posts even when the toggle already shows that side, so listeners always learn the
        // starting mode.
        boolean mode = SharedPrefsHelper.getSnapShotMode(TendApplication.getAppContext());
        if(mode){
            mMode = MODE.CAMERA_MODE;

            setPosition(POSITION.LEFTPOS);
            setBgColor(POSITION.LEFTPOS);
            EventBus.getDefault().post(new CCCameraVideoToggleEvent(CAMERA_MODE));

        }else{
            mMode = MODE.VIDEO_MODE;
            setPosition(POSITION.RIGHTPOS);
            setBgColor(POSITION.RIGHTPOS);
            EventBus.getDefault().post(new CCCameraVideoToggleEvent(VIDEO_MODE));
        }



    }





}
