/*
 * Receives encoded video frames for one device, filters and queues them, and decodes them for an
 * ImageListener on a separate render thread. startVideo registers the manager in a static map by
 * device id and asks the VideoSocketManager for a media connection; the socket side then calls
 * back handleConnResult, handleConnType and handleVideoData. handleVideoData runs on the receiving
 * thread, rejects frames by sender, bounds and sequence rules, and appends the rest to
 * frameBuffer; the first frame after each start launches FrameRenderLoop, which takes frames from
 * the head and decodes them. VideoBitRateManager gets byte counts and reports frame rates back
 * through the listener methods, which also pace rendering. stopVideo clears rendering, and the
 * render thread then releases the decoder and buffers itself.
 */
package com.renriza.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.renriza.im.MediaWrapper;
import com.renriza.im.SpeexWrapper;
import com.renriza.im.VideoBitRateListener;
import com.renriza.im.VideoBitRateManager;
import com.renriza.im.VideoSocketManager;

import java.util.Hashtable;
import java.util.Vector;

public class VideoConnectionManager implements VideoBitRateListener {
	/**
	 * Only STOPPED is ever tested: handleConnType does nothing once stopVideo has run, while
	 * DEFAULT and STARTED behave the same.
	 */
	private enum ConnectionState {
		DEFAULT, STARTED, STOPPED
	}
	
	private ImageListener imageListener = null;
	/**
	 * Filled by handleVideoData on the receiving thread and drained from index 0 by the render
	 * thread; Vector's synchronized methods let both use it, and its size drives both the drop
	 * rules and the render pacing.
	 */
	private Vector<VideoFrameData> frameBuffer = new Vector<VideoFrameData>();
	/**
	 * Sequence number of the last accepted frame, not the last received one, so after a gap every
	 * following non-key frame is also dropped until a key frame or sequence 0 arrives.
	 */
	private int lastFrameIndex = 0;
	private VideoBitRateManager bitRateManager = null;
	// true if we shld decode and show images.
	private volatile boolean rendering = false;
	/**
	 * At most one render thread is meant to run; handleVideoData joins the old one before starting
	 * a new one.
	 */
	private Thread renderThread;
	/**
	 * Only handleVideoData sets this, so before the first frame it is 0 and the first watchdog
	 * check always reports.
	 */
	private long lastFrameTimeMs = 0;
	/**
	 * Reset by startVideo so the first frame after each start restarts the render thread and
	 * clears the queue.
	 */
	private boolean renderStarted = false;
	
	private int videoWidth = 0;
	private int videoHeight = 0;
	
	/**
	 * Frame rate from the bit-rate manager's target, used for pacing only while realFps is 0.
	 */
	private double vbrFps = 0;
	private double realFps = 0;
	/**
	 * Last camera rate seen in a frame; forwarded to the bit-rate manager only when it changes.
	 */
	private double cameraFps = 0;
	
	private VideoSocketManager socketManager = null;
	private OnVideoStartFinishedListener startListener;
	private Device device = null;
	
	private ConnectionState state = ConnectionState.DEFAULT;
	
	private Handler handler = null;
	private MediaWrapper decoder = null;
	/**
	 * Reused ARGB output of width*height ints, reallocated only when the frame size changes; used
	 * only on the render thread.
	 */
	private int []pixelBuffer = null;
	private byte[] yuvBuffer = null;

	public static interface OnVideoStartFinishedListener {
		public void onVideoStartSucceeded();
		public void onVideoStartFailed();
	}
	
	public static interface OnDataReceivedListener {
		public void onValidDataReceived(Object data);
		public void onInvalidDataReceived(Object data);
	}
	
	
	public int getCurrentVideoWidth() {
		return videoWidth;
	}
	
	public int getCurrentVideoHeight() {
		return videoHeight;
	}
	
	
	public int getCurrentVideoCodec() {
		return decoder != null ? decoder.getVideoCodec() : Device.Codec.UNKNOWN.getValue();
	}
	
	/**
	 * One entry per device id; a later startVideo for the same id replaces the earlier manager,
	 * and stopVideo removes the entry.
	 */
	private static final Hashtable<String, VideoConnectionManager> managersByDeviceId =
            new Hashtable<String, VideoConnectionManager>();

	// When no video data is received in this amount of time, the image
	// listener is told that nothing has been received for too long.
	private static final long NO_DATA_EVENT_PERIOD = 30 * 1000; // 30 secs

	/**
	 * Removing before posting keeps at most one watchdog pending, so repeated calls restart the 30
	 * s countdown instead of stacking runs; any exception from the handler is swallowed.
	 */
	private void setNoDataWatchdog(boolean setOn) {
		try {
			if (setOn) {
				handler.removeCallbacks(noDataWatchdog);
				handler.postDelayed(noDataWatchdog, NO_DATA_EVENT_PERIOD);
			} else {
				handler.removeCallbacks(noDataWatchdog);
			}
		} catch (Exception ex) {
		}
	}

	// watches that the video is coming in. Warns if no data has been
	// received for at least NO_DATA_EVENT_PERIOD msecs.
	private Runnable noDataWatchdog = new Runnable() {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			// For example, a last frame 12 s ago gives 12000 ms and no warning, while 45 s ago
			// reports 45000.
			long period = currentTime - lastFrameTimeMs; 
			if (period >= NO_DATA_EVENT_PERIOD) {
				if(imageListener != null) {
					imageListener.notReceivingForTooLong(period);
				}
			}
			// The watchdog reposts itself, so it keeps checking every 30 s until
			// setNoDataWatchdog(false) removes it.
			if (handler != null) {
				handler.postDelayed(this, NO_DATA_EVENT_PERIOD);
			}
		}
	};

	/**
	 * Handler binds to the Looper of the constructing thread. startVideo uses socketManager, so an
	 * AuthenticationManager instance must exist when this is constructed; otherwise startVideo
	 * fails.
	 */
	public VideoConnectionManager() {
		handler = new Handler();

		if (AuthenticationManager.getInstance() != null) {
			socketManager = new VideoSocketManager(this);
			socketManager.setUserAlias(AuthenticationManager.getInstance().getCurrentUser().getAlias());
		}
		
	}
	
	
	/**
	 * With a null device, device id or socket manager, only the listener's failure callback runs.
	 * Otherwise the outcome of the connection arrives later through handleConnResult.
	 */
	public void startVideo(Device device, OnVideoStartFinishedListener listener, ImageListener imageListener) {
		if(device != null && device.getDeviceId() != null && socketManager != null) {
			// a CFH-BVA10 showing camera 1 is switched to SINGLE_CAM mode
			if("CFH-BVA10".equals(device.getHardware().getModel())) {
				ViewState viewState = device.getSettings().getCamSettings().getViewState();
				if(viewState != null && viewState.getCam() == 1) {
					ViewState newViewState = new ViewState();
					newViewState.setCam(1);
					newViewState.setMode(ViewModes.ViewPortMode.SINGLE_CAM);
					DevicesManager.getInstance().updateViewState(device.getDeviceId(), 
							newViewState, null);
				}
			}
			
			// Cleared here so the next accepted-or-not frame restarts rendering for this
			// connection.
			renderStarted = false;
			this.device = device;
			this.imageListener = imageListener;
			this.startListener = listener;
			bitRateManager = new VideoBitRateManager(VideoConnectionManager.this, device);
			
			String deviceId = device.getDeviceId();
			String deviceAlias = device.getDeviceAlias();
			// Registered before the connection is requested so socket callbacks that look the
			// manager up by device id can find it.
			managersByDeviceId.put(deviceId, this);
			
			socketManager.setupMediaConnection(deviceAlias, true, listener);
			state = ConnectionState.STARTED;
			LogUtils.println("deviceId = " + deviceId);
			
		} else {
			if(listener != null) {
				listener.onVideoStartFailed();
			}
		}
	}
	
	public void stopVideo() {
		// The render loop sees this and exits, releasing the decoder on its own thread; stopVideo
		// itself never touches the decoder.
		rendering = false;
	    setNoDataWatchdog(false);
	    // Without a current device the rest is skipped, so a second stopVideo only repeats the
	    // flag and watchdog steps.
	    if(device != null) {
		    if(bitRateManager != null) {
		    	bitRateManager.stopBitRateCalculationTimer();
		    	bitRateManager = null;
		    }
		    // Remove the deviceId<->manager mapping.
	        if(managersByDeviceId != null && device != null) {
	            String deviceId = device.getDeviceId();
	            managersByDeviceId.remove(deviceId);
	        }
                
			if(socketManager != null && device != null) {
				String deviceAlias = device.getDeviceAlias();
				socketManager.sendStopAVReceive(deviceAlias);
			}
			this.device = null;
			state = ConnectionState.STOPPED;
		}
	}
	
	public void handleAVMid(boolean isVideo, String newMid, String serverOpt) {
		socketManager.handleAVMid(newMid, serverOpt);
	}
	
	public void handleAcceptAVReceive(boolean isVideo) {
		socketManager.handleAcceptAVReceive();
	}
	
	public void handleHasMic(String deviceAlias, boolean hasMic) {
		try {
			// The microphone state is forwarded only when the speech codec's native library check
			// passes; exceptions are ignored.
			if (imageListener != null && SpeexWrapper.ckNativeLib() == true) {
				imageListener.hasMicEnabled(deviceAlias, hasMic);
			}
		}catch (Exception ex) {}
	}
	
	public Device getCurrentDevice() {
		return device;
	}
	
	public static VideoConnectionManager getVideoManagerByDeviceId(String deviceId) {
		return managersByDeviceId.get(deviceId);
	}

	public boolean isP2PDirect() {
		return socketManager != null ? socketManager.isP2PDirect() : false;
	}
	
	public void handleServerRelayTimeout() {
		if(imageListener != null) {
			imageListener.timeout();
		}
	}
	
	public void handleConnType(boolean isP2PDirect, int connType) {
		if(state != ConnectionState.STOPPED) {
			// Connection type arrival is what starts the no-data watchdog and seeds the bit-rate
			// manager with that type.
			setNoDataWatchdog(true);
			bitRateManager.setInitialValues(connType);
			imageListener.videoConnTypeUpdated(connType);
		}
	}
	
	public void handleConnResult(boolean success) {
		if(startListener != null) {
			if(success) {
				startListener.onVideoStartSucceeded();
			} else {
				startListener.onVideoStartFailed();
			}
		}
	}

	public void handleVideoData(String sender, int cameraIndex,
	        int codec, int seqNum, boolean isKeyFrame,
	        byte [] data, int offset, int size, int cameraFps) {
	    
        // Stamped before any check, so even frames rejected below keep the watchdog from
        // reporting.
        lastFrameTimeMs = System.currentTimeMillis();
        // A late frame after stopVideo, which releases both, is dropped.
        Device device = this.device;
        VideoBitRateManager bitRateManager = this.bitRateManager;
        if (device == null || bitRateManager == null) {
            return;
        }
                
                // cameraFps arrives as an int and is compared to the stored double; equal rates
                // skip the bit-rate update.
                if(cameraFps != this.cameraFps) {
                        this.cameraFps = cameraFps;
                        bitRateManager.setCameraGenFPS(cameraFps);
                }

                // This runs before the sender check, so a frame from another sender can also start
                // the render thread.
                if (!renderStarted) {
			renderStarted = true;
			// A render thread still running from an earlier start ends first, so only one thread
			// uses the decoder and buffers.
			if (renderThread != null) {
				rendering = false;
				try {
					renderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// when we receive the first frame, reset frame buffers
			frameBuffer.clear();
                        bitRateManager.startBitRateCalculationTimer();
			rendering = true;
			// render the frame outside of the receive thread!
			renderThread = new Thread(new FrameRenderLoop());
			renderThread.start();

		}
		// Frames from another sender are ignored. With no sender, the frame is accepted.
		if (device != null && sender != null) {
			if (!sender.equals(device.getDeviceAlias())) {
				return;
			}
                }

		// Written as offset > data.length - size so that a large offset plus size cannot overflow;
		// e.g. offset 10, size 20, length 25 gives 10 > 5 and is rejected.
		if (data == null || offset < 0 || size < 0 || offset > data.length - size) {
			LogUtils.println("in handleVideoData: invalid frame bounds, offset=" + offset + ", size=" + size);
			return;
		}
		// The camera index picks the width and height from the device's resolution list, so it
		// must be a valid list index.
		if (cameraIndex < 0 || cameraIndex >= device.getCapabilities().getCamCapabilities().getResolutionList().size()) {
			LogUtils.println("in handleVideoData: unknown cameraIndex=" + cameraIndex);
			return;
		}

		// Byte counts are reported before the drop decision, so dropped frames still count toward
		// the measured bit rate.
		bitRateManager.updateReceivedDataSize(size, cameraIndex);
		int oriWidth = device.getCapabilities().getCamCapabilities().getResolutionList().get(cameraIndex).getWidth();
		int oriHeight = device.getCapabilities().getCamCapabilities().getResolutionList().get(cameraIndex).getHeight();

		// The frame copies its slice of data, so the caller may reuse the array once this returns.
		VideoFrameData frame = new VideoFrameData(data, offset, size, 
				codec, oriWidth, oriHeight, seqNum, isKeyFrame);
		// put the data into the buffer.
		if (shouldDropFrame(frame, lastFrameIndex)) {
			LogUtils.println("in addFrameToBuffer: frame dropped! srcId=" + sender + ", frameIndex=" + frame.getSeqNumber());
		} else {
			if(imageListener != null) {
				imageListener.encodedVideoDataUpdated(frame);
			}
			// Updated only for accepted frames, which is what makes shouldDropFrame detect gaps
			// against the last frame queued.
			lastFrameIndex = frame.getSeqNumber();
			frameBuffer.add(frame);			
		}
	}

	/**
	 * A key frame is dropped only when more than 100 frames are queued; a non-key frame is also
	 * dropped above 50 queued or when it does not follow lastFrameIndex. For example, with
	 * lastFrameIndex 7 and 20 queued, frame 8 is kept, non-key frame 9 is kept, but non-key 10
	 * after a lost 9 is dropped; sequence 0 always passes the gap rule.
	 */
	private boolean shouldDropFrame(VideoFrameData frame, int lastFrameIndex) {
		boolean needsToDrop = true;
		int bufferSize = frameBuffer.size();
		
		int frameIndex = frame.getSeqNumber();
		if (bufferSize > 100) {
			LogUtils.println("needToDrop: drop all frame:" + frameIndex + ", the video buffer is full, current bufferSize=" + bufferSize);
		} else {
			boolean isKeyFrame = frame.isKeyFrame();
			if (bufferSize > 50 && !isKeyFrame) {
				LogUtils.println("needToDrop: drop non-key frame:" + frameIndex + ", the video bufferSize>" + bufferSize);
			} else if (frameIndex != 0 && frameIndex != lastFrameIndex + 1 && !isKeyFrame) {
				LogUtils.println("needToDrop: drop non-key frame:" + frameIndex + ", packet lost, lastFrameIndex=" + lastFrameIndex);			
			} else {
				needsToDrop = false;	
			}
		}
		return needsToDrop;
	}
  
	// Decodes the frame only if it starts with the JPEG SOI marker and ends with the EOI marker.
	private Bitmap decodeMjpeg(byte bytes[],int offset,int len){
		int i = offset + 1;
		// The loop body runs at most once: it checks bytes[offset] and bytes[offset+1] for the
		// start marker and the last two bytes for the end marker. When len is below 2 the loop
		// never runs and null is returned.
		while ((i - offset) < len) {
			int v1 = bytes[offset] & 0xFF;
			int v2 = bytes[i] & 0xFF;
			if ( v1 != 0xFF || v2 != 0xD8 ) {
				break;
			} else {
				int v3 = bytes[offset + len - 1] & 0xFF;
				int v4 = bytes[offset + len - 2] & 0xFF;
				
				if ( v3 == 0xD9 && v4 == 0xFF){
					return BitmapFactory.decodeByteArray(bytes, offset, len);
				}
				break;			
			}
		}	
		return null;
	}

	/**
	 * Runs only on the render thread, which owns decoder, pixelBuffer and yuvBuffer; results go to
	 * the listener as YUV bytes for H.264 or as packed ints for MPEG-4 and MJPEG.
	 */
	private void decodeAndRender(VideoFrameData frame) {
		int decodedSize  = 0;
	  	boolean isYuvData = true;
		int width = frame.getWidth();
		int height = frame.getHeight();
		int videoFormat = frame.getVideoFormat();
		// The decoder is rebuilt when the width or the height changes.
		if (decoder != null) {//release the decoder when resolution changes
			if (width != decoder.getWidth() || height != decoder.getHeight()) {
				decoder.destroy();
				decoder = null;
			}
		}
		if (decoder == null) {
			decoder = new MediaWrapper(width, height);
			// Only H.264 and MPEG-4 open a native decoder; other formats just record the codec so
			// getCurrentVideoCodec can report it.
			if(videoFormat == Device.Codec.H264.getValue() || videoFormat == Device.Codec.MPEG4.getValue()) {
				decoder.OpenVideoDecoder(videoFormat);
			} else {
				decoder.setVideoCodec(videoFormat);
			}
		}
		
		if (decoder != null) {
			// The listener hears about a size change before the first image of the new size.
			if(width != videoWidth || height != videoHeight) {
				videoWidth = width;
				videoHeight = height;
				imageListener.videoSizeUpdated(videoWidth, videoHeight);
			}
		    int pixelArraySize = width * height;
			if (pixelBuffer != null) {
				if (pixelBuffer.length != pixelArraySize) {
					pixelBuffer = null;				  		
				}
			}
			if (pixelBuffer == null) {
				pixelBuffer = new int[pixelArraySize];  
			}
			int frameDataSize = frame.getDataSize();
			if(videoFormat == Device.Codec.MPEG4.getValue()) {
				isYuvData = false;
				decodedSize = decoder.decodeMpeg4(frame.getVideoFrameData(), 0, frameDataSize, pixelBuffer);
			} else if(videoFormat == Device.Codec.H264.getValue()) {
				isYuvData = true;
				// A 4:2:0 YUV frame needs 1.5 bytes per pixel; for 640x480 that is 460800 bytes.
				int yuvBufferSize = width * height * 3 / 2;
				if (yuvBuffer != null) {
					if (yuvBuffer.length != yuvBufferSize) {
						yuvBuffer = null;				  		
					}
				}
				if (yuvBuffer == null) {
					yuvBuffer = new byte[yuvBufferSize];  
				}
				decodedSize = decoder.decodeH264OutYUV(frame.getVideoFrameData(), 0, frameDataSize, yuvBuffer);
			} else if(videoFormat == Device.Codec.MJPEG.getValue()) {
				isYuvData = false;
				Bitmap bitmap = decodeMjpeg(frame.getVideoFrameData(), 0, frameDataSize);
				// The bitmap must be at least as large as the advertised size, since getPixels
				// copies exactly width by height into pixelBuffer.
				if(bitmap != null && bitmap.getWidth() >= width && bitmap.getHeight() >= height) {
					bitmap.getPixels(pixelBuffer, 0, width, 0, 0, width, height);
					decodedSize = pixelArraySize * 4;	//one int to four bytes	
				} else {
					LogUtils.println("Decode mjpeg failed");
				}
			}

			if (imageListener != null) {
				// A format other than the three handled leaves decodedSize at 0, so nothing
				// reaches the listener for it.
				if(decodedSize > 0) {
					int pixelDataType = 1;
					if(isYuvData) {
						pixelDataType = 3;
						imageListener.imageUpdated(null, 0, 
								yuvBuffer, decodedSize, 
								width, height, pixelDataType, videoFormat, frameDataSize);
					} else {
						imageListener.imageUpdated(pixelBuffer, pixelArraySize, 
								null, 0, 
								width, height, pixelDataType, videoFormat, frameDataSize);
					}
				}
			}
		}
	}
	
	/**
	 * Each pass renders at most one frame, then sleeps 10 ms whenever the computed budget remains
	 * positive; a frame that takes longer than its budget leads straight to the next pass.
	 */
	private class FrameRenderLoop implements Runnable {
		@Override
		public void run() {
			LogUtils.println("video render thread start---");
			while (rendering) {
				long beforeRender = System.currentTimeMillis();
				int size = frameBuffer.size();
				if (size > 0) {
					VideoFrameData frame = frameBuffer.remove(0);
					decodeAndRender(frame);
				}
				// For example, realFps 0 and vbrFps 15 with 5 queued gives 1000/20 = 50 ms; after
				// 30 ms of decoding, 20 ms remain and the loop sleeps. If both rates are 0 and the
				// queue is empty, 1000.0/0 is infinity and the cast gives Long.MAX_VALUE.
				int fps = (realFps == 0)? (int)vbrFps : (int)realFps;
				long sleepTime = (long) (1000.0/(fps + size));
				long afterRender = System.currentTimeMillis();
				sleepTime = sleepTime - (afterRender - beforeRender);
				if(sleepTime > 0) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
			}
			// Releasing here, after the loop, keeps the decoder from being destroyed while a frame
			// is still being decoded.
			releaseDecoder();
			LogUtils.println("video render thread exit---");
		}	
	}

	private void releaseDecoder() {
		if(decoder != null) {
			decoder.destroy();
			decoder = null;
		}
		pixelBuffer = null;
		yuvBuffer = null;
	}

	// called when the frame rate changes.
	@Override
	public void handleNewVideoFPS(double updatedFPS) {
                // Stored for the render loop's pacing, which uses it only until a real frame rate
                // has been reported.
                vbrFps = updatedFPS;
		imageListener.vbrFPSUpdated(updatedFPS);
	}


	@Override
	public void handleNewVideoQuality(int quality) {
		imageListener.vbrQualityUpdated(quality);
	}


	@Override
	public void handleRealVideoFPS(double fps) {
		LogUtils.println("handleRealVideoFPS:recvFps=" + fps + ", cameraFps=" + cameraFps);
		realFps = fps;
		imageListener.vbrRealFPSChanged(realFps, cameraFps);
	}
}
