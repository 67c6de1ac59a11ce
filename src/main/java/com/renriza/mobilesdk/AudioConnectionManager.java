package com.renriza.mobilesdk;

import com.renriza.im.AudioSocketManager;
import com.renriza.im.G711;
import com.renriza.im.SpeexWrapper;

import java.util.Hashtable;

/**
 * AudioConnectionManager manages the audio connection to a device.
 *
 */
public class AudioConnectionManager {
	/**
	 * One manager per device ID, shared by all instances. Starting audio again for a device
	 * already here replaces the earlier manager, and stopAudio removes the entry.
	 */
	private static final Hashtable<String, AudioConnectionManager> managersByDeviceId = new Hashtable<String, AudioConnectionManager>();
	
	private AudioSocketManager audioSocket;
	private Device device;
	private SpeexWrapper speexWrapper = null;
	private byte[] audioBuffer = null;
	
	/**
	 * Listener for getting notified when an attempt to start audio completed.
	 *
	 */
	public interface OnAudioStartFinishedListener {
		/**
		 * Gets called when the attempt to start audio has completed successfully.
		 */
		public void onAudioStartSucceeded();
		
		/**
		 * Gets called when the attempt to start audio has failed.
		 */
		public void onAudioStartFailed();
	}
	
	private OnAudioStartFinishedListener startListener;
	private AudioListener audioListener = null;
	
	/**
	 * audioSocket is created only if AuthenticationManager.init() has already run. Otherwise it
	 * stays null: startAudio then fails, and isP2PDirect and sendTalkback check for that.
	 */
	public AudioConnectionManager() {
        if (AuthenticationManager.getInstance() != null) {
            audioSocket = new AudioSocketManager(this);

            //set user alias
            audioSocket.setUserAlias(AuthenticationManager.getInstance().getCurrentUser().getAlias());
        }
	}
	
	/**
	 * Starts the audio.
	 * @param device the device to start audio from
	 * @param startListener the OnAudioStartFinishedListener that gets notified if the attempt to start audio succeeded or not.
	 * @param audioListener the AudioListener that receives the decoded audio
	 */
	public void startAudio(Device device, OnAudioStartFinishedListener startListener, AudioListener audioListener) {
		// A missing device, device ID or audio socket fails at once through the listener. Fields
		// and the registry are left untouched.
		if (device == null || device.getDeviceId() == null || audioSocket == null) {
			if (startListener != null) {
				startListener.onAudioStartFailed();
			}
			return;
		}
		
		this.device = device;
		this.audioListener = audioListener;
		this.startListener = startListener;
		
		String deviceId = device.getDeviceId();
		String deviceAlias = device.getDeviceAlias();
		
		managersByDeviceId.put(deviceId, this);
		
		// The start listener goes to the socket as well as being stored here. handleConnResult
		// reports results to the stored copy.
		audioSocket.setupMediaConnection(deviceAlias, false, startListener);
	}
	
	/**
	 * Stops the audio.
	 */
	public void stopAudio() {
		// A second call, or a call before startAudio, does nothing because device is cleared
		// below.
		if (device != null) {
			String deviceId = device.getDeviceId();
			String deviceAlias = device.getDeviceAlias();

			audioSocket.sendStopAVReceive(deviceAlias);

			managersByDeviceId.remove(deviceId);

			device = null;
		}
	}
	
	/**
	 * Gets called to handle an audio MID response from the server.
	 * @param isAudio whether or not the media is audio
	 * @param newMid the message data from the server
	 * @param serverOpt the options data from the server
	 */
	public void handleAVMid(boolean isAudio, String newMid, String serverOpt) {
		// isAudio is not forwarded; the socket receives only the mid and the options.
		audioSocket.handleAVMid(newMid, serverOpt);
	}
	
	/**
	 * Gets called to handle an accept audio receive response from the server.
	 * @param isAudio whether or not the media is audio
	 */
	public void handleAcceptAVReceive(boolean isAudio) {
		audioSocket.handleAcceptAVReceive();
	}
	
	/**
	 * Gets the current device being connected to.
	 * @return the current device being connected to
	 */
	public Device getCurrentDevice() {
		return device;
	}
	
	/**
	 * Gets the AudioConnectionManager for the given deviceId.
	 * @param deviceId the ID of the Device that the AudioConnectionManager is managing.
	 * @return the AudioConnectionManager for the given deviceId
	 */
	public static AudioConnectionManager getAudioConnectionManagerByDeviceId(String deviceId) {
		return managersByDeviceId.get(deviceId);
	}
	
	/** Test if connected using direct p2p
	 * 
	 * @return true if the connection is direct p2p otherwise false
	 */
	public boolean isP2PDirect() {
		if (audioSocket != null) {
			return audioSocket.isP2PDirect();
		}
		
		return false;
	}
	
	/**
	 * Send audio data over the audio connection for a device to talk back through the device.
	 * @param buffer the audio data
	 * @param len the size of the audio data
	 * @return boolean whether or not the audio data was sent successfully
	 */
	public boolean sendTalkback(byte[] buffer, int len) {
		if (audioSocket != null) {
			return audioSocket.sendTalkback(buffer, len);
		}
		
		return false;
	}
	
	public void handleConnType(boolean isP2PDirect, int connType) {
		audioListener.audioConnTypeUpdated(connType);
	}
	public void handleConnResult(boolean success) {
		if (startListener != null) {

			if (success) {
				startListener.onAudioStartSucceeded();
			} else {
				startListener.onAudioStartFailed();
			}
		}
	}
	
	/**
	 * Decodes received audio data and passes it to the audio listener.
	 * Media format 8195 is Speex, 8194 is G.711.
	 */
	public void handleAudioData(String srcId, int mediaFormat, int frameIndex, boolean isKeyFrame, byte[] buffer, int offset, int len) {
		// Any exception outside the Speex block drops the packet.
		try {
    		int aulaw_buffer_len = 8192 ;
    		int pcm_buffer_len_8k = 640  ;
    		// Speex (8195) decodes into 640 bytes, while formats 8193 and 8194 use 8192. The
    		// buffer is reallocated only when the incoming format needs the other size. Any other
    		// format keeps whatever buffer already exists.
    		if (this.audioBuffer != null  &&
				(((mediaFormat == 8195)&&(this.audioBuffer.length != pcm_buffer_len_8k)) ||
				((mediaFormat == 8193)&&(this.audioBuffer.length != aulaw_buffer_len)) ||
	    		((mediaFormat == 8194)&&(this.audioBuffer.length != aulaw_buffer_len)))) {
	    		this.audioBuffer = null;
	    	}	
    	
	    	if (this.audioBuffer == null) {
	    		this.audioBuffer = new byte[(mediaFormat == 8195) ? pcm_buffer_len_8k:aulaw_buffer_len];
	    	}
	    	if (this.speexWrapper == null) {
	    		this.speexWrapper = new SpeexWrapper();
	    	}
	    	if (this.speexWrapper != null) {
	    		if (mediaFormat == 8195) {
	    			try {
		    			this.speexWrapper.putSpeex(buffer,offset, len);
		    		 	int rawLen = this.speexWrapper.getRaw(this.audioBuffer);
		    		 	// The listener is called only when the decoder produced bytes.
		    		 	if (rawLen > 0) {
		    		 		if (this.audioListener != null) {
								this.audioListener.audioUpdated(null, this.audioBuffer, rawLen, false);
							}
						} 
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}	
	    		} else if (mediaFormat == 8193) {
	    			// A length that is a multiple of 644 is treated as framed: each 644-byte frame's
	    			// first 4 bytes are skipped and its 640 bytes kept, e.g. 1288 in, 1280 out. Any
	    			// other length is copied whole and reported as it is.
	    			if(len % 644 == 0)
	    			{
	    			for (int i = 0; i < len / 644; i++) {
	    				System.arraycopy(buffer, offset + i * 644 + 4, audioBuffer, i * 640, 640);
	    			}
	    			if (this.audioListener != null) {
	    				this.audioListener.audioUpdated(null, audioBuffer, len / 644 * 640, false);
	    			}
	    			}else
	    			{
	    			System.arraycopy(buffer, offset, audioBuffer, 0, len);
	    			if (this.audioListener != null) {
	    				this.audioListener.audioUpdated(null, audioBuffer, len, true);
	    			}
	    		
	    		}
	    		} else if (mediaFormat == 8194) {
	    			// The reported length is twice the input, e.g. 160 bytes in gives 320 bytes to
	    			// the listener.
	    			if(len > 0)
	    			{
	    			G711.decode(buffer, offset, len, audioBuffer);
	    			if (this.audioListener != null) {
	    				this.audioListener.audioUpdated(null, audioBuffer, len * 2, true);
	    			}
	    			}
	    		}
	    	}
		} catch (Exception e) {
			LogUtils.println("in handleAudioData: packet dropped, " + e);
			return;
		}
	}
}
