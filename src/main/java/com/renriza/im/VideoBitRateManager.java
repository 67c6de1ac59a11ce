/*
 * Measures incoming video traffic from a camera and, when automatic adjustment is enabled, sends
 * lower or higher quality and frame-rate settings back to it. updateReceivedDataSize adds up bytes
 * and packets under a lock. calculationTask runs every 5 seconds and turns those counts into a
 * packet rate and kilobit rates. Every 2 or 3 ticks it compares the received frame rate with
 * cameraGenFps. When they differ enough, a per-model adjust method estimates the expected bitrate
 * from a table, searchLowerSettings or searchHigherSettings picks targetQuality and targetFps, and
 * applyCameraSettings clamps them and sends a command string through ContactManager.
 * setInitialValues loads the quality, fps, resolution and connection type that these calculations
 * read, so it is expected to run before the timer starts.
 */
package com.renriza.im;

import android.os.Handler;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.Resolution;
import com.renriza.util.MyStaticObject;

import java.util.Date;

/**
 * Handle auto adjustment of camera video setting
 *
 */
public class VideoBitRateManager {
	/**
	 * Divides one tick's packet count to give packets per second, so it has to match the 5000 ms
	 * check and delay used by calculationTask.
	 */
	private static final int ReportPeriodInSeconds = 5;  //check FPS and bitrate every 5 seconds
	private static final int MaxTickCount4Camera720Full = 2;      //adjust camera every 10 seconds
	private static final int MaxTickCount4Camera720FullFNET = 3;  //adjust camera every 15 seconds
	private Device device;
	private VideoBitRateListener listener;
	private Resolution resolution;
	private int connectionType;     // 采用的网络连接类型
	private int currentWidth;       // 当前实际采用的视频分辨率的宽
	private int currentHeight;      // 当前实际采用的视频分辨率的高
	private double realVideoFps;    // 摄像机网络接收到的视频帧率(1秒内接收到的视频包数量)
	private double cameraGenFps;    // 摄像机输出的视频帧率(1秒内摄像机产生的视频帧数, 不一定全部是网络传输)
	private int lastWidth;          // 最近一次视频分辨率的宽
	private int lastHeight;         // 最近一次视频分辨率的高
	private double receivedBitrate; // 当前计算的视频接收码率(单位kilobits per second)
	/**
	 * Received rate in kilobits per second, averaged over the whole check window of 10 or 15
	 * seconds; the adjust and search methods compare their estimates against it.
	 */
	private double adjustBitrate;   // adjusted bitrate value
	/**
	 * Frame-rate caps for 1280-wide and 640-wide video, replaced in the constructor; max720pFps
	 * below 12 also makes the default setters pick 640 width.
	 */
	private int max720pFps = 20;
	private int maxVgaFps = 30;
	/**
	 * Current quality and frame rate, loaded from settings or last applied; the adjust methods
	 * index their bitrate tables with quality, and both searches start from these values.
	 */
	private double fps = 0.0;
	private int quality = 0;
	/**
	 * Outputs of the two search methods; a 0 in either leaves that value unchanged in
	 * applyCameraSettings.
	 */
	private double targetFps = 0.0;
	private int targetQuality = 0;

	/**
	 * Guards the byte and packet counters that updateReceivedDataSize and the periodic task share.
	 */
	private Object lock = new Object();
	private long lastCheckTime = 0L;
	private long receivedBytes = 0L;
	private long receivedPacketCount = 0L;
	private long totalReceivedBytes = 0L;
	private int tickCount = 0;
	private boolean running = false;

	/**
	 * A Handler built with no arguments binds to the looper of the constructing thread, so
	 * calculationTask runs on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable calculationTask = new Runnable() {
		public void run() {
			long currentTimeInMillis = System.currentTimeMillis();
			// The first run after a start passes this check because lastCheckTime is reset to 0; a
			// run arriving early skips measuring but still reschedules itself.
			if ((currentTimeInMillis - lastCheckTime) >= 5000L) {
				tickCount += 1;

				synchronized (lock) {
					// Example: 75 packets in one tick give 15.0 fps.
					realVideoFps = (receivedPacketCount * 1.0 / ReportPeriodInSeconds);
					if (listener != null) {
						listener.handleRealVideoFPS(realVideoFps);
					}
					// Bytes × 8 bits / 1024 / 5 seconds equals bytes / 640; 64,000 bytes in one
					// tick gives 100 kbps.
					receivedBitrate = (receivedBytes * 1.0 / 640.0 );   // kilobits per second over the 5 second period
					totalReceivedBytes += receivedBytes;  // 累计多个周期的接收字节数
					receivedBytes = 0L;
					receivedPacketCount = 0L;
				}
				lastCheckTime = currentTimeInMillis;

				long maxTickCount;
				// Types 8 and 9 use a 3-tick (15 s) window, so the total is divided by 1920 (1024
				// × 15 / 8); other types use 2 ticks (10 s) and 1280.
				if (connectionType == 8 || connectionType == 9) {
					maxTickCount = MaxTickCount4Camera720FullFNET;
					adjustBitrate = (totalReceivedBytes * 1.0 / 1920.0);
				} else {
					maxTickCount = MaxTickCount4Camera720Full;
					adjustBitrate = (totalReceivedBytes * 1.0 / 1280.0);
				}

				// totalReceivedBytes covers exactly one window because it is cleared only here,
				// when the tick count reaches a multiple of the window length.
				if ((tickCount % maxTickCount) == 0L) {
					LogUtils.println("check fpsJitter");
					totalReceivedBytes = 0L;  // the accumulated bytes are reset after each check

					// Positive when fewer packets arrive than the camera produces, negative when
					// more arrive; cameraGenFps 20 with realVideoFps 15 gives 0.25, which is above
					// 0.2 and triggers adjustment.
					double fpsJitter = (cameraGenFps - realVideoFps) / cameraGenFps;
					if ((fpsJitter > 0.2) || (fpsJitter < 0.0)) {
						
						if (device.getSettings().getCamSettings().isVideoAutoAdjustEnabled()) {
							// The model name picks the bitrate table and divider; names that match
							// no branch are only logged.
							String strModelName = device.getModelName();
							if (strModelName.equals("Imogen-I")) {
								adjustImogenI(fpsJitter);
							} else if (strModelName.equals("Imogen-II")) {
								adjustImogenII(fpsJitter);
							} else if (strModelName.equals("Imogen-IV")) {
								adjustImogenIV(fpsJitter);
							} else if (strModelName.equals("Imogen-V") || strModelName.equals("Imogen-VII") 
										|| strModelName.equals("Imogen-VI") || strModelName.equals("Imogen-VIII") 
										|| strModelName.equals("Imogen-IX") || strModelName.equals("Imogen-XI")
										|| strModelName.equals("Imogen-XIII")) {
								adjustImogenV(fpsJitter);
							} else if (strModelName.equals("Imogen-A5")) {
								adjustImogenA5(fpsJitter);
							} else {
								LogUtils.println("Unsupported camera model:" + strModelName);
							}
						}
					} else {
						LogUtils.println("fpsJitter=" + fpsJitter + ", no need to adjust down");
					}
				}
			 }

			 // Reposts on every run, so the cycle continues until stopBitRateCalculationTimer
			 // removes the callback.
			 handler.postDelayed(this, 5L * 1000);    // 每隔5秒时间运行一次
		}
	};

	/**
	 * The frame-rate caps from MyStaticObject replace the field defaults of 20 and 30.
	 */
	public VideoBitRateManager(VideoBitRateListener videoBitRateListener, Device device) {
		this.listener = videoBitRateListener;
		this.device = device;
		max720pFps = MyStaticObject.getMax720PFPS();
		maxVgaFps = MyStaticObject.getMaxVGAFPS();
	}


	// Notify listener about new settings
	private void applyCameraSettings(int updatedQuality, double updatedFps, Resolution updatedResolution) {
		// Clamps each positive request into the camera's capability range and appends it to a
		// command; a value of 0 or below, or a null resolution, leaves that part out. Example:
		// quality 7 with max 5 and a resolution at position 2 yield "QTY=5+SIZE=2+SAVE=0".
		int maxQuality = device.getCapabilities().getCamCapabilities().getQualityMax();
		int minQuality = device.getCapabilities().getCamCapabilities().getQualityMin();
		double maxFps = device.getCapabilities().getCamCapabilities().getFpsMax();
		double minFps = device.getCapabilities().getCamCapabilities().getFpsMin();
		
		String strSettings = "";
		
		if (updatedQuality > 0) {
			if (updatedQuality <= maxQuality) {
				quality = updatedQuality;
			} else {
				quality = maxQuality;
			}
			
			if (quality < minQuality) {
				quality = minQuality;
			}
			
			if (listener != null) {
				listener.handleNewVideoQuality(quality);
			}
			
			if (strSettings.length() == 0)  {
				strSettings += String.format("QTY=%d", quality);
			} else {
				strSettings += String.format("+QTY=%d", quality);
			}
		}
		
		if (updatedFps > 0) {
			if (updatedFps <= maxFps) {
				fps = updatedFps;
			} else {
				fps = maxFps;
			}
			
			if (fps < minFps) {
				fps = minFps;
			}
			
			if (listener != null) {
				listener.handleNewVideoFPS(fps);
			}
			
			if (strSettings.length() == 0) {
				strSettings += "FPS=";
			} else {
				strSettings += "+FPS=";
			}
			
			// The fps is written with no decimals when CameraInfoUtils.isZeroAfterDecimal reports
			// true, otherwise with one decimal.
			if (CameraInfoUtils.isZeroAfterDecimal(fps)) {
				strSettings += String.format("%.0f", fps);	
			} else {
				strSettings += String.format("%.1f", fps);	
			}
		}
		
		if (updatedResolution != null) {
			resolution = updatedResolution;
			currentWidth = resolution.getWidth();
			currentHeight = resolution.getHeight();
			// SIZE carries the resolution's position in the capability list, not its width.
			int iResolutionIndex = device.getCapabilities().getCamCapabilities().getResolutionPosition(updatedResolution); 
			
			if (strSettings.length() == 0) {
				strSettings += String.format("SIZE=%s", iResolutionIndex);
			} else {				
				strSettings += String.format("+SIZE=%s", iResolutionIndex);
			}
		}
		
		// Nothing is sent when every part was left out; each command that is sent ends with
		// "+SAVE=0".
		if (strSettings.length() > 0) {
			strSettings += "+SAVE=0";
			LogUtils.println("Auto adjust change camera setting:" + strSettings);
			ContactManager.getInstance().sendCameraSetting(device.getDeviceAlias(), strSettings);
		}
	}
	
	/**
	 * Records the connection type, which later chooses the frame rates, quality floors and check
	 * window. It then loads fps, quality and resolution from the configuration.
	 */
	public void setInitialValues(int nType) {
		connectionType = nType;
		
		// initialize FPS and Quality to be the values in configuration
		fps = device.getSettings().getCamSettings().getFps();
		quality = device.getSettings().getCamSettings().getQuality();

		String sResolutionID = device.getSettings().getCamSettings().getResolutionId();

		// initialize the resolution to be the one of configuration
		resolution = device.getCapabilities().getCamCapabilities().getResolutionById(sResolutionID);
		currentWidth = resolution.getWidth();
		currentHeight = resolution.getHeight();

		
		// With auto-adjust on, Imogen-I only reports the configured values, while other models get
		// their starting settings pushed to the camera.
		if (device.getSettings().getCamSettings().isVideoAutoAdjustEnabled()) {
			String strModelName = device.getModelName();
			if (strModelName.equals("Imogen-I")) {
				notifyCurrentSettings();
			} else if (strModelName.equals("Imogen-II")) {
				applyImogenIIDefaults();
			} else if (strModelName.equals("Imogen-A5")) {
				applyImogenA5Defaults();
			} else {
				applyDefaultSettings();
			}
		} else {
			// With auto-adjust off, the listener only hears the configured values and no command
			// is sent.
			if (listener != null) {
				listener.handleNewVideoFPS(fps);
				listener.handleNewVideoQuality(quality);
			}
		}
	}

	private void notifyCurrentSettings() {
		if (listener != null) {
			listener.handleNewVideoFPS(fps);
			listener.handleNewVideoQuality(quality);
		}
	}

	private void applyImogenIIDefaults() {
		// Fixed starting point: quality 5 at 320 width, with 20 fps on connection types 8 and 9
		// and 15 fps otherwise.
		int videoQuality = 5;
		double videoFps;

		if (connectionType == 8 || connectionType == 9) {
			videoFps = 20.0;
		} else {
			videoFps = 15.0;
		}

		Resolution videoResolution = device.getCapabilities().getCamCapabilities().getResolutionByWidth(320);
		applyCameraSettings(videoQuality, videoFps, videoResolution);
	}

	private void applyImogenA5Defaults() {
		Resolution videoResolution;
		double videoFps;
		int videoQuality;

		// A cap below 12 fps for 1280 width falls back to 640 width at 15 fps; otherwise 1280
		// width is used at quality 3.
		if (max720pFps < 12) {
			videoResolution = device.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
			videoFps = 15.0;
			videoQuality = 3;
		} else {
			videoResolution = device.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
			videoQuality = 3;
			if (connectionType == 8 || connectionType == 9) {
				videoFps = 20.0;
			} else {
				videoFps = 15.0;
			}
		}
		applyCameraSettings(videoQuality, videoFps, videoResolution);
	}

	private void applyDefaultSettings() {
		Resolution videoResolution;
		double videoFps;
		int videoQuality;

		if (max720pFps < 12) {
			videoResolution = device.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
			videoFps = 15.0;
			videoQuality = 3;
		} else {
			videoResolution = device.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
			// Starts from 12 fps at 1280 width; types 8 and 9 raise it to 20 with quality 3, type
			// 0 uses quality 1, and other types use quality 2.
			videoFps = 12.0;
			if (connectionType == 8 || connectionType == 9) {
				videoFps = 20.0;
				videoQuality = 3;
			} else if (connectionType == 0) {
				videoQuality = 1;
			} else {
				videoQuality = 2;
			}
		}
		applyCameraSettings(videoQuality, videoFps, videoResolution);
	}


	/**
	 * 设置摄像机输出的视频帧率(1秒内摄像机产生的视频帧数, 不一定全部是网络传输)
	 * @param genFPS
	 */
	public void setCameraGenFPS(int genFPS) {
		// This value is the denominator of fpsJitter in the periodic task.
		cameraGenFps = genFPS;
	}

	/**
	 * 启动 接收视频网络码率 计算定时器(定时调用 run 函数)
	 */
	public void startBitRateCalculationTimer() {
		// The running flag and removeCallbacks together keep only one task chain scheduled.
		if (!running) {
			lastCheckTime = 0L;
			receivedBytes = 0L;
			receivedPacketCount = 0L;
			running = true;
			handler.removeCallbacks(calculationTask);
			LogUtils.println("=====----- Beginning Time=" + new Date() + " -----=====");
			handler.postDelayed(calculationTask, 5L * 1000);
		}
	}

	/**
	 * 停止 接收视频网络码率 计算定时器
	 */
	public void stopBitRateCalculationTimer() {
		// Clearing the listener means later rate and setting notifications are skipped; resetting
		// running allows startBitRateCalculationTimer to schedule again.
		listener = null;
		handler.removeCallbacks(calculationTask);
		running = false;
	}

	/**
	 * 更新 接收到的视频包大小, 用于计算码率
	 * @param dataSize		接收到的视频包大小
	 * @param nResolutionIndex
	 */
	public void updateReceivedDataSize(long dataSize, int nResolutionIndex) {
		synchronized (lock) {
			receivedBytes += dataSize;
			receivedPacketCount += 1L;

			// An index outside the list throws inside the lookup, and the empty catch leaves
			// videoResolution null.
			Resolution videoResolution = null;
			try {
				videoResolution = device.getCapabilities().getCamCapabilities().getResolutionList().get(nResolutionIndex);
			} catch (Exception e) {}

			// A packet whose resolution differs from the applied one saves the current size into
			// lastWidth and lastHeight; a matching packet refreshes currentWidth and
			// currentHeight.
			if ((videoResolution == null) || (!videoResolution.equals(resolution))) {
				lastWidth = currentWidth;
				lastHeight = currentHeight;
			} else {
				currentWidth = videoResolution.getWidth();
				currentHeight = videoResolution.getHeight();
			}
		}
	}

	/**
	 * Tries cheaper settings in stages until the estimate bitRateArray[q] × (2·fps + 15) /
	 * (divider × 35) fits adjustBitrate. Example with the Imogen-V table at 1280 width, quality 5,
	 * 20 fps and 1300 kbps: qualities 4 and 3 give 2577 and 1885. At quality 3, fps 12 gives 1337,
	 * which is still too high. Quality 2 at 12 fps gives 936, so the result is quality 2 at 12
	 * fps.
	 */
	private void searchLowerSettings(int[] bitRateArray, int divider) {
		targetFps = 0.0;
		targetQuality = 0;

		// For 1280 width the tables are used unscaled; narrower video divides estimates by the
		// caller's divider.
		if (currentWidth == 1280) {
			divider = 1;
		}

		// Already at both minimums: the targets stay 0, so quality and fps are left unchanged.
		if ((quality == device.getCapabilities().getCamCapabilities().getQualityMin()) && (fps == device.getCapabilities().getCamCapabilities().getFpsMin())) {
			LogUtils.println("already use the lowest quality and fps setting, can't adjust down now");
			return;
		}

		boolean findLowerSetting = false;
		// The first stage never goes below quality 3, or quality 1 on types 8 and 9. If it finds
		// nothing, lower_quality ends at that floor for the later stages.
		int min = 3;
		if (connectionType == 8 || connectionType == 9) {
			min = 1;
		}
		int lower_quality = quality;
		while (lower_quality > min) {
			lower_quality--;
			// At 10 fps the factor (15 + 20) / 35 is 1, so the table value is the estimate at 10
			// fps.
			double fillSize = bitRateArray[lower_quality] * (15.0D + fps * 2.0D) / (divider * 35);
			if (fillSize <= adjustBitrate) {
				targetQuality = lower_quality;
				findLowerSetting = true;
				break;
			}
		}

		// Second stage: keep the floor quality and lower fps, but not below 12.
		int lower_fps = (int) fps;
		if (!findLowerSetting) {
			while (lower_fps > 12) {
				lower_fps--;
				int fillSize = bitRateArray[lower_quality] * (lower_fps * 2 + 15) / (divider * 35);
				if (fillSize <= adjustBitrate) {
					targetQuality = lower_quality;
					targetFps = lower_fps;
					findLowerSetting = true;
					break;
				}
			}
		}

		// Third stage: go below the quality floor down to the capability minimum, at a fixed 12
		// fps.
		if (!findLowerSetting) {
			while (lower_quality > device.getCapabilities().getCamCapabilities().getQualityMin()) {
				lower_quality--;
				int fillSize = bitRateArray[lower_quality] * (12 * 2 + 15) / (divider * 35);
				if (fillSize <= adjustBitrate) {
					targetQuality = lower_quality;
					targetFps = 12.0D;
					findLowerSetting = true;
					break;
				}
			}
		}

		// Fourth stage: lower fps from 12 toward the capability minimum, at the lowest quality
		// reached.
		if (!findLowerSetting) {
			while (lower_fps > device.getCapabilities().getCamCapabilities().getFpsMin()) {
				lower_fps--;
				int fillSize = bitRateArray[lower_quality] * (lower_fps * 2 + 15) / (divider * 35);
				if (fillSize <= adjustBitrate) {
					targetQuality = lower_quality;
					targetFps = lower_fps;
					findLowerSetting = true;
					break;
				}
			}
		}

		// When no stage fits, quality 1 at 5 fps is used; applyCameraSettings still clamps both.
		if (!findLowerSetting) {
			targetQuality = 1;
			targetFps = 5.0D;
			return;
		}
	}

	/**
	 * Raises fps by up to 3 steps and keeps the last step whose estimate does not exceed
	 * adjustBitrate. If every step fits, it tries one quality level up. Example with the Imogen-V
	 * table at 1280 width, quality 3, 12 fps and 1500 kbps: 13 and 14 fps give 1405 and 1474, and
	 * 15 gives 1542, so the result is quality 3 at 14 fps. Widths other than 1280 and 640 leave
	 * both targets at 0.
	 */
	private void searchHigherSettings(int[] bitRateArray, int divider) {
		targetFps = 0.0;
		targetQuality = 0;
		
		if (currentWidth == 1280) {
			boolean findHigherSetting = false;
			int current_quality = quality;
			int current_fps = (int) fps;
			
			// The frame rate never goes above 20, the configured 720p cap or the camera's maximum.
			double max_fps = Math.min(20.0, Math.min(max720pFps, device.getCapabilities().getCamCapabilities().getFpsMax()));
			for (int i = 0; i < 3; i++) {
				if (current_fps < max_fps) {
					current_fps++;
					int fillSize = bitRateArray[current_quality] * (current_fps * 2 + 15);
					// This is integer division, so the estimate is truncated before the
					// comparison.
					if (fillSize / 35 > adjustBitrate) {
						targetQuality = current_quality;
						targetFps = current_fps - 1;
						findHigherSetting = true;
						break;
					}
				} 
			}
			
			if (!findHigherSetting) {
				// Quality 4 or above stops here, so the next step reads at most index 4 of the
				// six-entry table.
				if (current_quality >= 4) {
					targetQuality = current_quality;
					// fps + 3 is kept within max_fps, as in the steps above.
					targetFps = Math.min(fps + 3, max_fps);
					return;
				}
				
				current_quality += 1;
				current_fps = (int) fps;
				
				// If the next quality would already exceed the rate at the current fps, the
				// quality stays and only fps rises by up to 3.
				int fillSize = bitRateArray[current_quality] * (current_fps * 2 + 15);
				if (fillSize / 35 > adjustBitrate) {
					targetQuality = current_quality - 1;
					targetFps = Math.min(current_fps + 3, max_fps);
					return;
				}
			
				for (int i = 0; i < 3; i++) {
					if (current_fps < max_fps) {
						current_fps++;
						fillSize = bitRateArray[current_quality] * (current_fps * 2 + 15);
						if (fillSize / 35 > adjustBitrate) {
							targetQuality = current_quality;
							targetFps = current_fps - 1;
							findHigherSetting = true;
							break;
						}
					} 
				}
				
				if (!findHigherSetting) {
					targetQuality = current_quality;
					targetFps = Math.min(fps + 3, max_fps);
					return;	
				}
				
			}
			
		} else if (currentWidth == 640) {
			// Same search for 640 width, but the estimates are divided by the divider and quality
			// can rise up to 5.
			boolean findHigherSetting = false;
			int current_quality = quality;
			int current_fps = (int) fps;
			
			double max_fps = Math.min(20.0, Math.min(maxVgaFps, device.getCapabilities().getCamCapabilities().getFpsMax()));
			for (int i = 0; i < 3; i++) {
				if (current_fps < max_fps) {
					current_fps++;
					int fillSize = bitRateArray[current_quality] * (current_fps * 2 + 15);
					if (fillSize / (35 * divider) > adjustBitrate) {
						targetQuality = current_quality;
						targetFps = current_fps - 1;
						findHigherSetting = true;
						break;
					}
				} 
			}
			
			if (!findHigherSetting) {
				if (current_quality >= 5) {
					targetQuality = current_quality;
					targetFps = Math.min(fps + 3, max_fps);
					return;
				}
				
				current_quality += 1;
				current_fps = (int) fps;
				
				int fillSize = bitRateArray[current_quality] * (current_fps * 2 + 15);
				if (fillSize / (35 * divider) > adjustBitrate) {
					targetQuality = current_quality - 1;
					targetFps = Math.min(current_fps + 3, max_fps);
					return;
				}
			
				for (int i = 0; i < 3; i++) {
					if (current_fps < max_fps) {
						current_fps++;
						fillSize = bitRateArray[current_quality] * (current_fps * 2 + 15);
						if (fillSize / (35 * divider) > adjustBitrate) {
							targetQuality = current_quality;
							targetFps = current_fps - 1;
							findHigherSetting = true;
							break;
						}
					} 
				}
				
				if (!findHigherSetting) {
					targetQuality = current_quality;
					targetFps = Math.min(fps + 3, max_fps);
					return;	
				}
				
			}
		}
	}

	private void adjustImogenI(double fpsJitter) {
		
	}

	private void adjustImogenII(double fpsJitter) {
		
	}

	/**
	 * Expected rate = table value × (15 + 2·cameraGenFps) / 35 × pixels / 921600, where 921600 is
	 * 1280 × 720. At 640 × 480 the pixel factor is 1/3, so quality 3 at 10 fps gives 980 / 3 ≈ 327
	 * kbps.
	 */
	private void adjustImogenIV(double fpsJitter) {
		int[] bitRates = { 0, 420, 700, 980, 1400, 2100 };
		double settingBitrate = bitRates[quality] * ((15.0D + cameraGenFps * 2.0D) / 35.0D) * currentWidth
				* currentHeight / 921600.0D;
		
		// Received at least 25% below the estimate leads to a search for lower settings; at least
		// 10% above leads to a search for higher ones; anything in between changes nothing.
		double bitrate_jitter = (settingBitrate - adjustBitrate) / settingBitrate;
		LogUtils.println("----- setting bitrate:" + settingBitrate);
		LogUtils.println("----- received bitrate:" + receivedBitrate);
		LogUtils.println("----- adjust bitrate:" + adjustBitrate);
		LogUtils.println("----- jitter:" + bitrate_jitter);
		// The check stops when the frame-rate and bitrate deviations point in opposite directions.
		if (((fpsJitter < 0.0) && (bitrate_jitter > 0.0)) || ((fpsJitter > 0.0) && (bitrate_jitter < 0.0))) {
			LogUtils.println("----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrate_jitter + ", no need to adjust");
			return;
		} 
		
		// 调整码率
		if (bitrate_jitter >= 0.25) {
			// need to set lower settings
			searchLowerSettings(bitRates, 3);
		} else if (bitrate_jitter <= -0.1) {
			searchHigherSettings(bitRates, 3);
		} else {
			return;
		}
		
		// The current resolution is passed along, so a SIZE part goes with every adjustment.
		applyCameraSettings(targetQuality, targetFps, resolution);
	}

	// adjust video quality/fps of Imogen-V, VI, VII, VIII, IX, XI and XIII
	private void adjustImogenV(double fpsJitter) {
		// Same procedure as adjustImogenIV with a larger table and a divider of 4.
		int[] bitRates = { 0, 560, 840, 1200, 1640, 2160 };
		double settingBitrate = bitRates[quality] * ((15.0D + cameraGenFps * 2.0D) / 35.0D) * currentWidth
				* currentHeight / 921600.0D;

		double bitrate_jitter = (settingBitrate - adjustBitrate) / settingBitrate;
		LogUtils.println("----- setting bitrate:" + settingBitrate);
		LogUtils.println("----- received bitrate:" + receivedBitrate);
		LogUtils.println("----- adjust bitrate:" + adjustBitrate);
		LogUtils.println("----- jitter:" + bitrate_jitter);
		if (((fpsJitter < 0.0) && (bitrate_jitter > 0.0)) || ((fpsJitter > 0.0) && (bitrate_jitter < 0.0))) {
			LogUtils.println("----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrate_jitter + ", no need to adjust");
			return;
		} 
		
		// 调整码率
		if (bitrate_jitter >= 0.25) {
			// need to set lower settings
			searchLowerSettings(bitRates, 4);
		} else if (bitrate_jitter <= -0.1) {
			searchHigherSettings(bitRates, 4);
		} else {
			return;
		}
		
		applyCameraSettings(targetQuality, targetFps, resolution);
	}

	// adjust video quality/fps of imogen-A5
	private void adjustImogenA5(double fpsJitter) {
		// Same procedure with the smallest table, again with a divider of 4.
		int[] bitRates = { 0, 240, 480, 720, 960, 1200 };
		double settingBitrate = bitRates[quality] * ((15.0D + cameraGenFps * 2.0D) / 35.0D) * currentWidth
				* currentHeight / 921600.0D;

		double bitrate_jitter = (settingBitrate - adjustBitrate) / settingBitrate;
		LogUtils.println("----- setting bitrate:" + settingBitrate);
		LogUtils.println("----- received bitrate:" + receivedBitrate);
		LogUtils.println("----- adjust bitrate:" + adjustBitrate);
		LogUtils.println("----- jitter:" + bitrate_jitter);
		if (((fpsJitter < 0.0) && (bitrate_jitter > 0.0)) || ((fpsJitter > 0.0) && (bitrate_jitter < 0.0))) {
			LogUtils.println("----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrate_jitter + ", no need to adjust");
			return;
		}

		// 调整码率
		if (bitrate_jitter >= 0.25) {
			// need to set lower settings
			searchLowerSettings(bitRates, 4);
		} else if (bitrate_jitter <= -0.1) {
			searchHigherSettings(bitRates, 4);
		} else {
			return;
		}

		applyCameraSettings(targetQuality, targetFps, resolution);
	}


}
