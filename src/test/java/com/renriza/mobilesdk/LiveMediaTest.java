/*
 * Signs in to two cloud cameras and checks live media from start to finish. MJPEG frames must
 * decode to ARGB at the camera's size and A-law audio to 16-bit PCM. Talkback packets must reach
 * only the chosen camera, frames must stop after a stop, and a restart must keep one render
 * thread. H.264 frames must show their changing height, PCM packets must report the right length,
 * and AudioPlayer output must be paced. Frames and Sound keep what their listeners last received,
 * and the tests wait on those counts or on the camera's streaming flags. After each test,
 * stopMedia stops both streams so none run into the next test.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.renriza.im.ConnectionManager;
import com.renriza.im.TalkbackManager;
import com.renriza.testing.CloudTest;
import com.renriza.testing.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import cloud.CameraMedia;

/**
 * Live video, audio and talkback through the stand-in cloud's relay, started as the app starts
 * them (VideoPlayerAll.startVideo, AppAudioPlayer, TalkbackFragment). Robolectric's default
 * graphics mode decodes the camera's JPEG frames to their real size and pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMediaTest extends CloudTest {
	/**
	 * Set by startVideo and startAudio; stays null when a test never starts that stream, hence the
	 * null checks in stopMedia.
	 */
	private VideoConnectionManager video;
	private AudioConnectionManager audio;

	/** Decoded frames: count, size and the pixels of the last one. */
	private final Frames frames = new Frames();
	/** Decoded audio: count, length and the loudest sample of the last packet. */
	private final Sound sound = new Sound();

	@After
	public void stopMedia() {
		if (video != null)
			video.stopVideo();
		if (audio != null)
			audio.stopAudio();
		// Resets the shadowed microphone input between tests.
		ShadowAudioRecord.clearSource();
	}

	/** Signs in and waits until both cameras' device-info is parsed; returns cam1. */
	private Device signIn() throws Exception {
		signInToCameras(null);
		// Only cam1 is returned; cam2 stays idle so tests can check that its streams never start.
		return DevicesManager.getInstance().getDeviceByAlias(user + "-cam1");
	}

	private CameraMedia camera(int n) {
		// The cloud-side camera n, whose streaming flags and talkback record show what reached it.
		return cloud.getCamera(user, user + "-cam" + n).getMedia();
	}

	private void startVideo(Device cam) throws Exception {
		video = new VideoConnectionManager();
		video.startVideo(cam, null, frames);
		// Returns only after three frames have arrived, so the fields read afterwards are already
		// set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frames.count >= 3;
			}
		});
	}

	private void startAudio(Device cam) throws Exception {
		audio = new AudioConnectionManager();
		audio.startAudio(cam, null, sound);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sound.count >= 3;
			}
		});
	}

	/** Runs the main looper for ms. */
	private static void idle(long ms) throws Exception {
		// The condition turns true only after ms of wall time, which makes this a timed pause
		// built on waitFor.
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	@Test
	public void liveVideoArrivesAsDecodedFramesOfTheCamerasSize() throws Exception {
		startVideo(signIn());
		assertEquals(640, frames.width);
		assertEquals(480, frames.height);
		assertEquals(Device.Codec.MJPEG.getValue(), frames.format);
		// The picture: the camera's name and the time in white on a blue-grey background.
		int[] argb = frames.argb;
		// The first pixel is background and must decode to exactly 0xFF2E4A62.
		assertEquals(0xFF2E4A62, argb[0]);
		int white = 0;
		// A pixel counts as white when each colour channel's high nibble is F, e.g. 0xFFF4F2F8 &
		// 0xF0F0F0 = 0xF0F0F0, which allows small decoding differences.
		for (int p : argb)
			if ((p & 0xF0F0F0) == 0xF0F0F0)
				white++;
		assertTrue(white > 1000);
		assertTrue(camera(1).isVideoStreaming());
		// Only the requested camera streams.
		assertFalse(camera(2).isVideoStreaming());
	}

	@Test
	public void liveAudioArrivesAsPcm() throws Exception {
		startAudio(signIn());
		// 160 ms of 8 kHz A-law decodes to 1280 16-bit samples of a tone.
		assertEquals(2560, sound.length);
		assertTrue(sound.is8K);
		// peak is the largest absolute sample; a value over 4000 rules out silence.
		assertTrue(sound.peak > 4000);
		assertTrue(camera(1).isAudioStreaming());
		assertFalse(camera(2).isAudioStreaming());
		// Stopping on the phone must also end the camera's stream on the cloud side, which the
		// wait below checks.
		audio.stopAudio();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !camera(1).isAudioStreaming();
			}
		});
	}

	@Test
	public void talkbackWhileAudioRunsReachesTheCamera() throws Exception {
		// A camera alias with letters beyond ASCII, which the packets carry whole in UTF-8.
		user = "b\u00e9b\u00e9-" + user;
		cloud.addAccount(user, password, user + "@mail.example");
		Device cam = signIn();
		startAudio(cam);
		// The microphone: 16-bit PCM at 8 kHz in real time.
		Phone.hearTone();
		// The talkback is bound to one camera's alias; the cam2 check below shows that nothing
		// reaches the other camera.
		TalkbackManager talkback = new TalkbackManager(cam.getDeviceAlias());
		talkback.start();
		// At least three audio packets must reach the camera before talkback stops.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera(1).getTalkbackCount(CameraMedia.TALKBACK_AUDIO) >= 3;
			}
		});
		talkback.stop();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera(1).getTalkbackCount(CameraMedia.TALKBACK_STOP) == 1;
			}
		});
		assertEquals(1, camera(1).getTalkbackCount(CameraMedia.TALKBACK_START));
		List<byte[]> packets = camera(1).getTalkback();
		// Byte 5 of each packet holds its kind: the first packet is a start and the last a stop.
		assertEquals(CameraMedia.TALKBACK_START, packets.get(0)[5]);
		assertEquals(CameraMedia.TALKBACK_STOP, packets.get(packets.size() - 1)[5]);
		assertEquals(0, camera(2).getTalkback().size());
		byte[] alias = cam.getDeviceAlias().getBytes("UTF-8");
		for (byte[] p : packets) {
			// Bytes 9 and 10 hold the alias's byte length, low byte first, so a length of 300
			// would be 0x2C then 0x01; the UTF-8 alias follows from byte 11.
			assertEquals(alias.length, (p[9] & 0xFF) | (p[10] & 0xFF) << 8);
			assertArrayEquals(alias, Arrays.copyOfRange(p, 11, 11 + alias.length));
		}
	}

	@Test
	public void stoppingVideoStopsTheFrames() throws Exception {
		Device cam = signIn();
		startVideo(cam);
		video.stopVideo();
		// A frame the relay poll brings in late is dropped.
		video.handleVideoData(cam.getDeviceAlias(), 0, Device.Codec.MJPEG.getValue(), 0, true,
				new byte[16], 0, 16, 5);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !camera(1).isVideoStreaming();
			}
		});
		// The 300 ms pause lets frames already queued drain before the count is taken; the 1500 ms
		// after it must add none.
		idle(300);
		int count = frames.count;
		idle(1500);
		assertEquals(count, frames.count);
	}

	/** The video render threads running now. */
	private static Set<Thread> renderThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// A thread counts when any frame of its stack belongs to a class whose name ends in
		// $FrameRenderLoop.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement s : e.getValue())
				if (s.getClassName().endsWith("$FrameRenderLoop"))
					threads.add(e.getKey());
		return threads;
	}

	@Test
	public void startingVideoAgainKeepsOneRenderThread() throws Exception {
		Device cam = signIn();
		// Render threads already running before this video starts are excluded, so only this
		// manager's threads are counted.
		Set<Thread> others = renderThreads();
		startVideo(cam);
		final int count = frames.count;
		// Calling startVideo a second time on the same manager must still leave exactly one new
		// render thread.
		video.startVideo(cam, null, frames);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frames.count >= count + 3;
			}
		});
		Set<Thread> threads = renderThreads();
		threads.removeAll(others);
		assertEquals(1, threads.size());
	}

	@Test
	public void h264OfANewHeightShowsAtThatHeight() throws Exception {
		Device cam = signIn();
		List<Resolution> sizes = cam.getCapabilities().getCamCapabilities().getResolutionList();
		// The 240 and 180 heights are added to the camera's resolution list before video starts.
		sizes.add(new Resolution("320x240"));
		sizes.add(new Resolution("320x180"));
		startVideo(cam);
		// The camera's MJPEG stops; H.264 key frames follow at 320x240, then at 320x180.
		ConnectionManager.getInstance().sendCmd("stop-video-receive|" + user + "|1|", cam.getDeviceAlias());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !camera(1).isVideoStreaming();
			}
		});
		idle(300);
		for (int index = 1; index <= 2; index++) {
			final int height = index == 1 ? 240 : 180;
			// ffmpeg encodes one blue frame, 320 wide at this height, as raw H.264.
			byte[] h264 = Phone.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=320x" + height,
					"-frames:v", "1", "-c:v", "libx264", "-tune", "zerolatency", "-f", "h264", "-");
			// The same key frame is fed three times with i from 0 to 2, and the wait below needs
			// only one of them to show at the new height.
			for (int i = 0; i < 3; i++)
				video.handleVideoData(cam.getDeviceAlias(), index, Device.Codec.H264.getValue(), i, true,
						h264, 0, h264.length, 5);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return frames.height == height;
				}
			});
			assertEquals(320, frames.width);
			assertEquals(Device.Codec.H264.getValue(), frames.format);
		}
	}

	@Test
	public void pcmPacketsReportTheBytesTheyHold() throws Exception {
		Device cam = signIn();
		startAudio(cam);
		audio.stopAudio();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !camera(1).isAudioStreaming();
			}
		});
		idle(300);
		// Two framed 16 kHz frames, each a 4-byte header and 640 bytes of samples.
		byte[] framed = new byte[2 * 644];
		for (int i = 0; i < framed.length; i++)
			framed[i] = (byte) (i % 644 < 4 ? 0x7F : 0x10);
		// Each 644-byte frame is 4 header bytes of 0x7F and 640 of 0x10. The headers are dropped,
		// leaving 2 × 640 = 1280 bytes whose samples are 0x10,0x10, which reads as 0x1010 low byte
		// first, reported as not 8 kHz.
		audio.handleAudioData(cam.getDeviceAlias(), 8193, 0, true, framed, 0, framed.length);
		assertEquals(1280, sound.length);
		assertEquals(0x1010, sound.peak);
		assertFalse(sound.is8K);
		// An unframed 8 kHz packet.
		audio.handleAudioData(cam.getDeviceAlias(), 8193, 0, true, framed, 4, 100);
		assertEquals(100, sound.length);
		assertTrue(sound.is8K);
	}

	@Test
	public void audioPlayerPlaysEachFrameOnceInRealTime() throws Exception {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, AudioFormat format) {
				played.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		// One second of 16 kHz sound: 50 frames of 640 bytes.
		AudioPlayer player = new AudioPlayer(false);
		// 32000 bytes of 16-bit samples at 16 kHz is one second; timing starts at the first write
		// seen.
		player.write(null, new byte[32000], 32000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return played.size() > 0;
			}
		});
		long start = System.currentTimeMillis();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return played.size() >= 32000;
			}
		});
		long ms = System.currentTimeMillis() - start;
		idle(300);
		player.stop();
		ShadowAudioTrack.removeAudioDataListener(listener);
		// All of it must play within 1400 ms, and exactly 32000 bytes means no frame was played
		// twice.
		assertTrue(ms + " ms", ms < 1400);
		assertEquals(32000, played.size());
	}

	private static class Frames implements ImageListener {
		volatile int count;
		volatile int width;
		volatile int height;
		volatile int format;
		volatile int[] argb;

		@Override
		public void imageUpdated(int[] argb, int argbSize, byte[] yuv, int yuvSize, int width, int height,
				int imgType, int mediaFormat, int rawBufferSize) {
			// A copy keeps the last frame's pixels fixed while the tests read them.
			this.argb = argb == null ? null : argb.clone();
			this.width = width;
			this.height = height;
			this.format = mediaFormat;
			count++;
		}

		@Override
		public void encodedVideoDataUpdated(VideoFrameData videoFrameData) {
		}

		@Override
		public void videoSizeUpdated(int videoWidth, int videoHeight) {
		}

		@Override
		public void videoConnTypeUpdated(int connType) {
		}

		@Override
		public void vbrFPSUpdated(double fps) {
		}

		@Override
		public void vbrQualityUpdated(int quality) {
		}

		@Override
		public void vbrRealFPSChanged(double realFps, double cameraFps) {
		}

		@Override
		public void hasMicEnabled(String deviceAlias, boolean isMicEnabled) {
		}

		@Override
		public void timeout() {
		}

		@Override
		public void notReceivingForTooLong(long period) {
		}
	}

	private static class Sound implements AudioListener {
		volatile int count;
		volatile int length;
		volatile boolean is8K;
		volatile int peak;

		@Override
		public void audioUpdated(short[] sbuffer, byte[] pcm, int length, boolean is8KAudio) {
			int max = 0;
			// Samples are 16-bit, low byte first: the low byte is masked and the high byte is
			// sign-extended by the shift, so bytes 0x10,0x10 give 0x1010 = 4112; an odd trailing
			// byte is skipped.
			for (int i = 0; i + 1 < length; i += 2)
				max = Math.max(max, Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))));
			this.peak = max;
			this.length = length;
			this.is8K = is8KAudio;
			count++;
		}

		@Override
		public void audioConnTypeUpdated(int connType) {
		}
	}
}
