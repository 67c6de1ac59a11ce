/*
 * Shows a capture button that either takes a snapshot or starts and stops video recording,
 * depending on a camera/video mode stored through SharedPrefsHelper. onCreate reads the stored
 * mode and the recording state of the shared VideoPlayerAll instance, and onActivityCreated uses
 * them to set the first icon and timer visibility. While the fragment is started it is registered
 * on the EventBus, so CCCameraVideoToggleEvent changes the icon and the stored mode. Clicks act on
 * the mode of the CamVideoToggleView. Sounds play only when the notification stream volume is not
 * zero, and both sound players are created lazily and released in onDestroy.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.events.CCCameraVideoToggleEvent;
import com.renriza.seedonkandroid.events.CCOnCaptureClick;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.seedonkandroid.view.CamVideoToggleView;

import de.greenrobot.event.EventBus;

/**
 * Fragment with a capture button that takes snapshots or records video,
 * depending on the selected camera/video mode.
 */
public class ShareFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = ShareFragment.class.getSimpleName();

    private CamVideoToggleView mCamVideoToggleView;
    private TextView mRecordTimerText;
    /**
     * Built by recordSound on its first use with sound on, and released in onDestroy.
     */
    private MediaActionSound mRecordSound = null;
    /**
     * This and mIsRecording are read once in onCreate and used only in onActivityCreated; later
     * code asks VideoPlayerAll directly.
     */
    private boolean mIsSnapshotMode = false;
    private boolean mIsRecording = false;
    private ImageView mCaptureImg;
    /**
     * Built by shootSound on its first use; it stays null if MediaPlayer.create cannot load the
     * file.
     */
    private MediaPlayer mShutterPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSnapshotMode = SharedPrefsHelper.getSnapShotMode(getActivity());
        mIsRecording = VideoPlayerAll.SHARED_INSTANCE.isRecording();
        LogUtils.println(TAG, "isSnapshot " + mIsSnapshotMode +" isRecording " + mIsRecording);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);
        mCamVideoToggleView = (CamVideoToggleView)rootView.findViewById(R.id.cam_video_toggle);
        mRecordTimerText = (TextView)rootView.findViewById(R.id.record_timer);
        mCaptureImg = (ImageView)rootView.findViewById(R.id.capture_image);
        mCaptureImg.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.println(TAG, "On view created ");
        mCamVideoToggleView.checkInitialSate();
        if(mIsSnapshotMode){
            mCaptureImg.setImageResource(R.drawable.photo_off);
            mRecordTimerText.setVisibility(View.INVISIBLE);
        }else{
            // When a recording is still running as the view is recreated, the new timer TextView
            // is given to the shared VideoPlayerAll instance.
            if(mIsRecording){
                mCaptureImg.setImageResource(R.drawable.video_on);
                mRecordTimerText.setVisibility(View.VISIBLE);
                VideoPlayerAll.SHARED_INSTANCE.setRecordTimerText(mRecordTimerText);
            }else{
                mCaptureImg.setImageResource(R.drawable.video_off);
                mRecordTimerText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registration lasts from onStart to onStop, so toggle events posted while the fragment is
        // stopped never reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        LogUtils.println(TAG,"onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either player may still be null if no sound was ever played.
        if (mShutterPlayer != null)
            mShutterPlayer.release();
        if (mRecordSound != null)
            mRecordSound.release();
    }

    /**
     * EventBus calls this method by its name onEvent and its parameter type. The mode string is
     * compared ignoring case, and any other string leaves the UI and the stored mode unchanged.
     */
    public void onEvent(CCCameraVideoToggleEvent event) {
        if(event.getMode().equalsIgnoreCase(CamVideoToggleView.CAMERA_MODE)){
            mCaptureImg.setImageResource(R.drawable.photo_off);
            mRecordTimerText.setVisibility(View.INVISIBLE);
            SharedPrefsHelper.setSnapShotMode(getActivity(),true);
        }else if(event.getMode().equalsIgnoreCase(CamVideoToggleView.VIDEO_MODE)){
            mCaptureImg.setImageResource(R.drawable.video_off);
            mRecordTimerText.setVisibility(View.VISIBLE);
            // The video_off set just above is replaced at once by the icon that matches the
            // current recording state. For example, switching to video during a recording ends
            // with video_on.
            if(VideoPlayerAll.SHARED_INSTANCE.isRecording()){
                mCaptureImg.setImageResource(R.drawable.video_on);
            }else{
                mCaptureImg.setImageResource(R.drawable.video_off);
            }
            SharedPrefsHelper.setSnapShotMode(getActivity(),false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.capture_image:
                // The two mode checks are separate ifs. In camera mode, CCOnCaptureClick(true) is
                // posted before the sound and the snapshot.
                if(mCamVideoToggleView.getToggleMode().equals(CamVideoToggleView.MODE.CAMERA_MODE)){
                    EventBus.getDefault().post(new CCOnCaptureClick(true));
                    shootSound();
                    VideoPlayerAll.SHARED_INSTANCE.snapShot();
                    SharedPrefsHelper.setSnapShotMode(getActivity(),true);
                }
                if(mCamVideoToggleView.getToggleMode().equals(CamVideoToggleView.MODE.VIDEO_MODE)){
                    // recordVideo only posts the start/stop toggle, so both the icon branch below
                    // and recordSound still see the state from before this click.
                    VideoPlayerAll.SHARED_INSTANCE.recordVideo(getActivity(),mRecordTimerText);
                    // A false reading means this click starts a recording, so the icon turns to
                    // video_on and the timer shows. A true reading means it stops one, so the icon
                    // returns to video_off and the timer hides.
                    if(!VideoPlayerAll.SHARED_INSTANCE.isRecording()){
                        recordSound();
                        mCaptureImg.setImageResource(R.drawable.video_on);
                        mRecordTimerText.setVisibility(View.VISIBLE);
                    }else{
                        recordSound();
                        mCaptureImg.setImageResource(R.drawable.video_off);
                        mRecordTimerText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    public void shootSound(){
        // The application context is used, so the sound does not depend on this fragment being
        // attached.
        AudioManager audioManager = (AudioManager) TendApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION);

        // A zero notification volume counts as silent mode, and no player is created.
        if (volume != 0){
            if (mShutterPlayer == null)
                mShutterPlayer = MediaPlayer.create(TendApplication.getAppContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            // MediaPlayer.create returns null when it fails, so a failed load just gives no click
            // sound.
            if (mShutterPlayer != null)
                mShutterPlayer.start();
        }
    }

    public void recordSound(){
        AudioManager audioManager = (AudioManager) TendApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        if (volume != 0){
            if (mRecordSound== null){
                mRecordSound = new MediaActionSound();
            }
            if (mRecordSound != null){
                // onClick calls this after recordVideo, so a false reading selects the
                // start-recording sound.
                if (!VideoPlayerAll.SHARED_INSTANCE.isRecording()){
                    mRecordSound.play(MediaActionSound.START_VIDEO_RECORDING);

                }else{
                    mRecordSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                }
            }
        }
    }
}
