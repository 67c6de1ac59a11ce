package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renriza.im.MediaWrapper;
import com.renriza.im.RecordingListener;
import com.renriza.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Every native of the stand-in media library (stubs/native), through the SDK's VideoRecorder and
 * MediaWrapper: I420 and ARGB frames and PCM audio written to an MP4, its H.264 decoded back to
 * I420 and ARGB, and written again from H.264. ffprobe and ffmpeg (Debian's) read the files.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
	private static final int W = 320, H = 240;
	private String saved;

	@Before
	public void setUp() {
		SdkConfig.prepareSdk(RuntimeEnvironment.getApplication(), "Tend", "0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private VideoRecorder start(String folder) {
		VideoRecorder recorder = new VideoRecorder(new RecordingListener() {
			public void scanMedia(String path) {
				saved = path;
			}
		}, false, false, W, H);
		assertTrue(recorder.startRecording(folder, Device.Codec.MJPEG.getValue()));
		return recorder;
	}

	@Test
	public void framesAndSoundGoToAnMp4ThatDecodesBack() throws Exception {
		// 10 grey I420 frames, 10 red ARGB frames of twice the size, 1 s of a 500 Hz tone.
		VideoRecorder recorder = start("Tend");
		byte[] grey = new byte[W * H * 3 / 2];
		Arrays.fill(grey, (byte) 128);
		int[] red = new int[4 * W * H];
		Arrays.fill(red, 0xFFFF0000);
		for (int i = 0; i < 10; i++)
			assertTrue(recorder.recordVideo(true, null, 0, grey, grey.length, W, H));
		for (int i = 0; i < 10; i++)
			assertTrue(recorder.recordVideo(false, red, red.length, null, 0, 2 * W, 2 * H));
		byte[] pcm = new byte[16000];
		for (int i = 0; i < 8000; i++) {
			short s = (short) (8000 * Math.sin(i * Math.PI / 8));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		assertTrue(recorder.recordAudio(pcm, 0, pcm.length));
		recorder.stopRecording();
		assertTrue(saved, saved.endsWith(".mp4"));
		String mp4 = saved;
		assertEquals("h264,320,240,20\naac,8000,1,\n", text("ffprobe", "-v", "error", "-count_frames", "-show_entries",
				"stream=codec_name,width,height,sample_rate,channels,nb_read_frames", "-of", "csv=p=0", mp4)
				.replaceAll("aac,8000,1,\\d+", "aac,8000,1,"));

		// The H.264 as the camera would send it: one access unit per frame.
		File h264 = new File(mp4 + ".h264");
		Phone.run("ffmpeg", "-v", "error", "-i", mp4, "-c:v", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "h264", h264.getPath());
		byte[] stream = Files.readAllBytes(h264.toPath());
		String[] sizes = text("ffprobe", "-v", "error", "-show_entries", "packet=size", "-of", "csv=p=0", h264.getPath()).trim().split("\n");
		assertEquals(20, sizes.length);

		MediaWrapper decoder = new MediaWrapper(W, H);
		assertTrue(decoder.OpenVideoDecoder(Device.Codec.H264.getValue()));
		VideoRecorder again = start("Tend2");
		byte[] yuv = new byte[W * H * 3 / 2];
		int[] argb = new int[W * H];
		int pos = 0;
		for (int i = 0; i < 20; i++) {
			int len = Integer.parseInt(sizes[i]);
			byte[] unit = Arrays.copyOfRange(stream, pos, pos + len);
			pos += len;
			assertTrue(again.recordH264Video(unit, 0, len));
			if (i < 10) {
				assertEquals(yuv.length, decoder.decodeH264OutYUV(unit, 0, len, yuv));
				assertEquals(W * H * 4, MediaWrapper.Yuv420PToArgb(W, H, yuv, yuv.length, argb));
				assertNear(0xFF808080, argb[W * H / 2 + W / 2]);
			} else {
				assertEquals(W * H * 4, decoder.decodeMpeg4(unit, 0, len, argb));
				assertNear(0xFFFF0000, argb[W * H / 2 + W / 2]);
			}
		}
		decoder.destroy();	// before the stop: the recorder's own MediaWrapper still closes its file
		again.stopRecording();
		assertTrue(saved, saved.contains("/Tend2/"));
		assertEquals("h264,320,240,20\n", text("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v",
				"-show_entries", "stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", saved));
	}

	private static void assertNear(int expected, int argb) {
		for (int shift = 0; shift < 32; shift += 8)
			assertTrue(Integer.toHexString(argb), Math.abs((expected >>> shift & 0xFF) - (argb >>> shift & 0xFF)) < 12);
	}

	private static String text(String... cmd) throws Exception {
		return new String(Phone.run(cmd), "UTF-8");
	}

}
