/*
 * Writes an MP4 file through a MediaWrapper from H.264 data, decoded frames and PCM audio. lock
 * serializes startRecording, stopRecording and every record call, and each record method returns
 * false while no recording is open. In audio-only mode a still image from the app's drawables
 * stands in for video and a background thread writes it repeatedly. The constructor creates the
 * wrapper only when the SDK has an app context.
 */
package com.renriza.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renriza.im.MediaWrapper;
import com.renriza.im.RecordingListener;
import com.renriza.util.MyStaticObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoRecorder {
	private boolean recording = false;
	private boolean videoOnly = false;
	private boolean audioOnly = false;
	private long startTimeMs;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Packed ARGB pixels of the audio-only image, row stride imageWidth; set only in audio-only
	 * mode.
	 */
	private int[] staticImagePixels = null;
	private volatile Thread staticImageThread = null;
	private MediaWrapper mediaWrapper = null;
	/**
	 * Guards recording and every MediaWrapper writer call, so frames from other threads never
	 * reach a closed writer.
	 */
	private Object lock = new Object();
	
	
	public VideoRecorder(RecordingListener listener, boolean videoOnly, boolean audioOnly, int videoWidth, int videoHeight) {
		if(SdkConfig.getAppContext() != null) {
			this.videoOnly = videoOnly;
			this.audioOnly = audioOnly;
			// Audio-only recordings use the drawable's own size for the video track instead of the
			// given video size.
			if(audioOnly) {
				int resId = MyStaticObject.getResourceId(SdkConfig.getAppContext(), "audio_256x256", "drawable");
				Bitmap picture = BitmapFactory.decodeResource(
						SdkConfig.getAppContext().getResources(), resId);
				imageWidth = picture.getWidth();
				imageHeight = picture.getHeight();
				int length = imageWidth * imageHeight;
				staticImagePixels = new int[length];
				picture.getPixels(staticImagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);		
			} else {
				imageWidth = videoWidth;
				imageHeight = videoHeight;
			}
			mediaWrapper  = new MediaWrapper(imageWidth, imageHeight);
			mediaWrapper.setRecordingListener(listener);   		
		}
	}
	
	/*
	 * @return true if a new recording has been started
	 */
	public boolean startRecording(String appName, int videoCodec) {
		boolean recordingStatus = false;
		synchronized (lock) {
			if(recording == false) {
				File sdDir = null;
				String appFolderName = null;
				String outputFileName = "";
				String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath(); 
				// If external storage is not mounted, recording stays false and the method returns
				// false without opening anything.
				boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
				if (sdCardExist) {
					appFolderName = (appName == null) ? "CameraApp" : appName;
					outputFileName = extStorageDirectory + "/";						
					sdDir = new File(outputFileName + appFolderName);
					if (sdDir.exists() || sdDir.mkdirs()) {
						outputFileName += appFolderName;
					} else {
						return false;
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
					// The name has one-second resolution, so two starts within the same second
					// under one folder give the same path.
					outputFileName += "/" + sdf.format(new Date()) + ".mp4";
					startTimeMs = System.currentTimeMillis();
					// Audio is included unless videoOnly was requested; recording takes the
					// writer's result, so a failed open leaves the recorder idle.
					recording = mediaWrapper.OpenVideoWriter(outputFileName, !videoOnly, videoCodec, 0);
				}
				if(recording && audioOnly) {
					// audio only recordings get a static image written periodically
					staticImageThread = new Thread(staticImageWriter, "WriteAudioOnlyImgThread");
					staticImageThread.start();
				}
				recordingStatus = recording;
			}
		}
		return recordingStatus;
	}
	
	public void stopRecording() {
		synchronized (lock) {
			if(recording) {
				recording = false;
				mediaWrapper.closeWriter();
			}
		}
	}

	public boolean recordH264Video(byte[] data, int offset, int size) {
		synchronized (lock) {
			if(!recording) {
				return false;
			}
			return mediaWrapper.addH264Video(data, offset, size);
		}
	}
	
	public boolean recordVideo(boolean isYuv, int[] pixels, int size, byte[] byteArray, int byteArraySize, int width, int height) {
		synchronized (lock) {
			if(!recording) {
				return false;
			}
			// Timestamps are milliseconds since startRecording, so frames written 2.5 s in are
			// stamped 2500.
			long timeStamp = System.currentTimeMillis() - startTimeMs;
			if(isYuv) {
				return mediaWrapper.addYuvVideo(byteArray, 0, byteArraySize, timeStamp, width, height);
			} else {
				return mediaWrapper.addBgraVideo(pixels, 0, size, timeStamp, width, height);
			}
		}
	}
	
	public boolean recordAudio(byte[] data, int offset, int size) {
		synchronized (lock) {
			if(!recording) {
				return false;
			}
			return mediaWrapper.addPcmAudio(data, offset, size);
		}
	}
	
    /**
     * Writes the still image about once a second, as 20 sleeps of 50 ms. recording is checked
     * between sleeps, so a stop ends the thread within about 50 ms; a thread that a new recording
     * has replaced ends before its next write.
     */
    private Runnable staticImageWriter = new Runnable() {
		public void run() {
			while(recording && staticImageThread == Thread.currentThread()) {
				recordVideo(false, staticImagePixels, staticImagePixels.length, null, 0, imageWidth, imageHeight);
				for(int i = 0; recording && (i < 20); i++) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
			}
			LogUtils.println("VideoRecorder writer static image thread exit");
		}
    };
}
