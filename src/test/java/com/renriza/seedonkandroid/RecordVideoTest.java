/*
 * Tests video recording from the camera screen against the singletons
 * VideoPlayerAll.SHARED_INSTANCE and DevicesManager, which the tests read directly.
 * openVideoSharePanel mounts storage, signs in, clicks the Home page in view and builds the camera
 * screen from the intent that click starts. It then waits for a picture and an enabled share icon,
 * opens the share panel and picks the video side of its toggle. The first test records for about
 * 3.5 s and checks the saved file with ffprobe and ffmpeg. The second test removes the camera
 * through the cloud first and expects no recording to start.
 */
package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.mobilesdk.DevicesManager;
import com.renriza.seedonkandroid.activity.CameraControlsActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.testing.AppTest;
import com.renriza.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Video recording from the camera view's share panel, through VideoPlayerAll, VideoRecorder,
 * MediaWrapper and the stand-in native media library (stubs/native): the camera's frames end up
 * in an MP4 under the external storage's Tend folder, which Debian's ffprobe and ffmpeg read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest extends AppTest {

	/** Opens the camera Home shows, once its video shows, and its share panel in video mode. */
	private CameraControlsActivity openVideoSharePanel() throws Exception {
		// A phone with its storage mounted (Robolectric's starts as removed).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// signInToHome returns only once both cameras are listed, so the pager already holds their
		// pages.
		HomeActivity home = signInToHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		// The page whose left edge equals the pager's scroll offset is the one in view; only that
		// page is clicked.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				pager.getChildAt(i).performClick();
		// Robolectric records the started intent instead of launching it, so the camera screen is
		// built from that intent by hand.
		Intent intent = shadowOf(home).getNextStartedActivity();
		final CameraControlsActivity view = Robolectric.buildActivity(CameraControlsActivity.class, intent).setup().visible().get();
		// The share panel is opened only after a frame has been drawn and the share icon is
		// enabled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) view.findViewById(R.id.camera_view_image)).getDrawable() != null
						&& view.findViewById(R.id.share_icon).isEnabled();
			}
		});

		view.findViewById(R.id.share_icon).performClick();
		// Runs pending main-thread work so the panel is shown before its toggle is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		view.findViewById(R.id.cam_video_toggle).findViewById(R.id.right_pos_icon).performClick();
		return view;
	}

	@Test
	@Config(shadows = Phone.ShadowScanner.class)
	public void recordingFromTheSharePanelSavesTheCamerasFramesAsMp4() throws Exception {
		CameraControlsActivity view = openVideoSharePanel();
		TextView timer = (TextView) view.findViewById(R.id.record_timer);
		view.findViewById(R.id.capture_image).performClick();
		// The recorder state lives in this shared instance, so the test polls it rather than the
		// view.
		final VideoPlayerAll player = VideoPlayerAll.SHARED_INSTANCE;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.isRecording();
			}
		});
		// 3.5 s on both clocks; with the timer shown as m:ss, the text should read 0:03, and 0:02
		// to 0:04 allows for timing slack.
		idle(3500);
		assertTrue(timer.isShown());
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("0:0[2-4]"));
		view.findViewById(R.id.capture_image).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The toast is checked as well as the player, since the file may still be written
				// after recording stops.
				return !player.isRecording() && "Video saved".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// Exactly one file is expected in the Tend folder, the one just recorded.
		File[] files = new File(Environment.getExternalStorageDirectory(), "Tend").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".mp4"));
		// ffprobe looks only at the first video stream; -count_frames decodes it to fill
		// nb_read_frames, and default=nw=1 prints bare key=value lines.
		String probe = new String(Phone.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_frames",
				"-show_entries", "stream=codec_name,width,height,nb_read_frames", "-of", "default=nw=1",
				files[0].getPath()), "UTF-8");
		assertTrue(probe, probe.contains("codec_name=h264"));
		assertTrue(probe, probe.contains("width=640"));
		assertTrue(probe, probe.contains("height=480"));
		// The camera sends 5 frames a second.
		int frames = Integer.parseInt(probe.replaceAll("(?s).*nb_read_frames=(\\d+).*", "$1"));
		// At 5 frames a second, 8 frames is about 1.6 s, well under the 3.5 s recorded, which
		// leaves room for frames lost at start and stop.
		assertTrue(probe, frames >= 8);
		// The first frame's corner: the camera's blue-grey background (0x2E4A62).
		byte[] rgb = Phone.run("ffmpeg", "-v", "error", "-i", files[0].getPath(), "-frames:v", "1", "-f", "rawvideo",
				"-pix_fmt", "rgb24", "-");
		// One rgb24 frame of 640x480 is 640*480*3 = 921600 bytes, written to stdout.
		assertEquals(640 * 480 * 3, rgb.length);
		// & 0xFF turns each signed byte into 0..255; a tolerance of 8 per channel absorbs H.264
		// and colour conversion losses.
		assertTrue(Math.abs((rgb[0] & 0xFF) - 0x2E) < 8 && Math.abs((rgb[1] & 0xFF) - 0x4A) < 8
				&& Math.abs((rgb[2] & 0xFF) - 0x62) < 8);
	}

	@Test
	public void aCameraRemovedFromTheAccountIsNotRecorded() throws Exception {
		CameraControlsActivity view = openVideoSharePanel();
		// A rem-device message for cam1, pushed to this user, makes the app drop that camera; the
		// wait ends when its alias is gone.
		cloud.push(user, "rem-device|server|" + user + "-cam1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DevicesManager.getInstance().getDeviceByAlias(user + "-cam1") == null;
			}
		});
		view.findViewById(R.id.capture_image).performClick();
		// Half a second gives any recording that did start time to show in isRecording.
		idle(500);
		assertFalse(VideoPlayerAll.SHARED_INSTANCE.isRecording());
	}

	/** Lets ms pass, on the main looper's clock too (the record timer runs on it). */
	private static void idle(long ms) throws Exception {
		// Advances the main looper by real elapsed time in steps of about 20 ms, so background
		// threads and looper tasks see the same time pass; it returns once at least ms has
		// elapsed.
		long last = System.currentTimeMillis(), end = last + ms;
		while (last < end) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			// Runs every main-looper task that fell due during the step just slept.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

}
