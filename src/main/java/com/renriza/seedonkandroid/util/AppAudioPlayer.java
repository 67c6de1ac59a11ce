/*
 * Plays a device's live audio through one shared enum instance. startAudio registers the instance
 * with EventBus and opens an AudioConnectionManager for the device found by alias, with this
 * instance as its AudioListener. Buffers then arrive in audioUpdated and are written to an
 * AudioData player that is created lazily. A talk-back event mutes playback while it is active,
 * and an app-in-background event tears everything down through stopAudio.
 */
package com.renriza.seedonkandroid.util;

import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.AudioListener;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.events.AppInBackgroundEvent;
import com.renriza.seedonkandroid.events.CCTalkBackEvent;
import com.renriza.seedonkandroid.model.AudioData;

import de.greenrobot.event.EventBus;

public enum AppAudioPlayer implements AudioListener{
    SHARED_INSTANCE;
    private static final String TAG = AppAudioPlayer.class.getSimpleName();
    private AudioData mAudioPlayer;
    private AudioConnectionManager mAudioConnectionManager = null;
    private boolean isTalkBackRecord;

    public void onEvent(AppInBackgroundEvent event) {
        stopAudio();
    }

    public void onEvent(CCTalkBackEvent event){
        isTalkBackRecord = event.getState();
    }
    
    public void startAudio(String alias){
        // The check keeps startAudio from registering the same instance with EventBus twice when
        // it is called repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Device device = DevicesManager.getInstance().getDeviceByAlias(alias);
        try {
            mAudioConnectionManager = new AudioConnectionManager();
            mAudioConnectionManager.startAudio(device,null, this);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    
    /**
     * Nothing happens unless a connection exists; the player is stopped and cleared only together
     * with the connection.
     */
    public void stopAudio(){
        if(mAudioConnectionManager != null){
            mAudioConnectionManager.stopAudio();
            mAudioConnectionManager = null;
            if(mAudioPlayer != null){
                mAudioPlayer.stop();
            }
            mAudioPlayer = null;
        }
    }

    @Override
    public void audioUpdated(short[] sbuffer, byte[] bbuffer, int length, boolean is8KAudio) {
        try {
            // The player is rebuilt when none exists or the incoming format changes, for example
            // from 8K audio to another rate, since each AudioData is fixed to one format.
            if(mAudioPlayer == null || mAudioPlayer.is8K() != is8KAudio){
                if(mAudioPlayer != null){
                    mAudioPlayer.stop();
                }
                mAudioPlayer = null;
                mAudioPlayer = new AudioData(is8KAudio);
            }
            // During talk-back recording the buffers are dropped, but the player is kept for later
            // buffers.
            if(!isTalkBackRecord){
                mAudioPlayer.write(sbuffer, bbuffer, length);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void audioConnTypeUpdated(int ctype) {
        LogUtils.println(TAG, "Audio Connection type Changed");
    }
    
}
