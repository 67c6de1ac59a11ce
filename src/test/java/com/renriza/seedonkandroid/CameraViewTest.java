package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renriza.im.MediaWrapper;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.GsonFactory;
import com.renriza.seedonkandroid.activity.CameraControlsActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.testing.AppTest;
import com.renriza.testing.Phone;
import com.renriza.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cloud.CameraMedia;

/**
 * The camera view and its snapshot, run from the start as a user does it: sign in, tap the
 * camera on Home, then tap, hold, drag and pinch on CameraControlsActivity. Robolectric has no
 * OpenGL ES 2, so the live picture is the ImageView's; the GL view under it still takes the
 * touches, but with no renderer its phone-side zoom shows only as the zoom factor (the picture
 * stays whole, so a drag has nothing to pan). The stand-in's Playroom Cam has two views moved by
 * the camera itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewTest extends AppTest {
	private long time;
	private ActivityController<CameraControlsActivity> controls;

	@After
	public void closeCamera() {
		ShadowAudioRecord.clearSource();
	}

	/** Taps the camera Home shows, after the right arrow n times, and opens the view it starts. */
	private CameraControlsActivity openCamera(int n) throws Exception {
		HomeActivity home = signInToHome();
		for (int i = 0; i < n; i++) {
			tap(home.findViewById(R.id.right_arrow_textview));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				tap(pager.getChildAt(i));
		Intent intent = shadowOf(home).getNextStartedActivity();
		controls = Robolectric.buildActivity(CameraControlsActivity.class, intent).setup().visible();
		final CameraControlsActivity view = controls.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownFrame(view) != null && view.findViewById(R.id.share_icon).isEnabled();
			}
		});
		return view;
	}

	private static Bitmap shownFrame(CameraControlsActivity view) {
		ImageView image = (ImageView) view.findViewById(R.id.camera_view_image);
		return image.isShown() && image.getDrawable() != null ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/** A finger event on the view's window; xy gives each finger's x,y from the view's corner. */
	private void touch(View view, int action, float... xy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + xy[2 * i];
			coords[i].y = at[1] + xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// A gesture starts now and goes on 20 ms a step, as the looper's clock stands still.
		time = action == MotionEvent.ACTION_DOWN ? SystemClock.uptimeMillis() : time + 20;
		MotionEvent event = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
	}

	/** Two fingers on the video spread apart from 180 to 280 px and lift. */
	private void pinchOut(View video) {
		int y = video.getHeight() / 2;
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(video, MotionEvent.ACTION_DOWN, 70, y);
		touch(video, second, 70, y, 250, y);
		for (int d = 10; d <= 50; d += 20)
			touch(video, MotionEvent.ACTION_MOVE, 70 - d, y, 250 + d, y);
		touch(video, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, y, 300, y);
		touch(video, MotionEvent.ACTION_UP, 20, y);
	}

	/** One finger swipes across the video from x0 to x1 in 100 ms. */
	private void fling(View video, int x0, int x1) {
		int y = video.getHeight() / 2;
		touch(video, MotionEvent.ACTION_DOWN, x0, y);
		for (int i = 1; i <= 4; i++)
			touch(video, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y);
		touch(video, MotionEvent.ACTION_UP, x1, y);
	}

	/** Drags the seek bar's thumb to the given fraction of its width. */
	private void slide(SeekBar bar, float fraction) {
		int y = bar.getHeight() / 2;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, y);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction, y);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, y);
	}

	/** Taps the panel's clock, picks an entry (1 Off, 2 5 min, 3 10 min...) and taps Set. */
	private void setTimer(CameraControlsActivity view, int entry) {
		tap(view.findViewById(R.id.camera_controls_clock_icon));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.cc_timer)).setValue(entry);
		tap(dialog.findViewById(R.id.btn_set));
	}

	private JsonObject setting(int cam, String key) {
		return new JsonParser().parse(cloud.getCamera(user, user + "-cam" + cam).getSettings().get(key)).getAsJsonObject();
	}

	/** The app's copy of cam1. */
	private Device nursery() {
		return DevicesManager.getInstance().getDeviceByAlias(user + "-cam1");
	}

	private String viewState(int cam) {
		return cloud.getCamera(user, user + "-cam" + cam).getSettings().get("VSTATE");
	}

	/**
	 * Waits until cam2's view state holds the text, and so does the app's copy of cam2's settings
	 * once a device-info from the camera has replaced the copy the change was made in (before):
	 * the next change starts from it.
	 */
	private void waitForViewState(final DeviceSettings before, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DeviceSettings app = DevicesManager.getInstance().getDeviceByAlias(user + "-cam2").getSettings();
				return viewState(2).contains(text) && app != before
						&& GsonFactory.getGson().toJson(app.getCamSettings().getViewState()).contains(text);
			}
		});
	}

	private Callable<Boolean> cameraHas(final int cam, final String key, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getCamera(user, user + "-cam" + cam).getSettings().get(key).contains(text);
			}
		};
	}

	private static Callable<Boolean> talkback(final CameraMedia camera, final int type, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return camera.getTalkbackCount(type) >= count;
			}
		};
	}

	private int color(TextView text) {
		return text.getCurrentTextColor();
	}

	@Test
	public void cameraViewShowsLiveVideoAndPinchZoom() throws Exception {
		CameraControlsActivity view = openCamera(0);
		assertEquals("Nursery Cam", ((TextView) view.getActionBar().getCustomView().findViewById(R.id.custom_action_bar_title)).getText().toString());
		Bitmap frame = shownFrame(view);
		assertEquals(640, frame.getWidth());
		assertEquals(0xFF2E4A62, frame.getPixel(0, 0));
		assertTrue(cloud.getCamera(user, user + "-cam1").getMedia().isVideoStreaming());
		// One fixed view: no camera toggle; the pinch zooms on the phone, shown as "1.xX".
		assertEquals(View.GONE, view.findViewById(R.id.camera_toggle).getVisibility());
		pinchOut(view.findViewById(R.id.OpenGLView));
		String zoom = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
		assertTrue(zoom, zoom.endsWith("X") && Float.parseFloat(zoom.replace("X", "")) > 1.1f);
		Screens.save(view, "camera_view");
	}

	@Test
	public void panZoomAndViewToggleReachTheCamera() throws Exception {
		CameraControlsActivity view = openCamera(1);
		assertEquals("Playroom Cam", ((TextView) view.getActionBar().getCustomView().findViewById(R.id.custom_action_bar_title)).getText().toString());
		View video = view.findViewById(R.id.OpenGLView);
		Device playroom = DevicesManager.getInstance().getDeviceByAlias(user + "-cam2");
		// A swipe to the right pans the camera left; a pinch out zooms it in one step.
		DeviceSettings before = playroom.getSettings();
		fling(video, 40, 280);
		waitForViewState(before, "\"p\":-1.0");
		before = playroom.getSettings();
		pinchOut(video);
		waitForViewState(before, "\"z\":1.0");
		assertEquals(0, ShadowToast.shownToastCount());
		// The toggle's right side shows the region of interest, cam 2.
		assertEquals(View.VISIBLE, view.findViewById(R.id.camera_toggle).getVisibility());
		before = playroom.getSettings();
		tap(view.findViewById(R.id.camera_toggle).findViewById(R.id.right_pos_icon));
		waitForViewState(before, "\"cam\":2");
		assertEquals("{\"mode\":\"singleCam\",\"cam\":2,\"camStateList\":[{\"mode\":\"cropPtzStepRel\",\"p\":-1.0,\"t\":0.0,\"z\":1.0},"
				+ "{\"mode\":\"cropPtzStepRel\",\"p\":0.0,\"t\":0.0,\"z\":0.0}]}", viewState(2));
		assertEquals(null, viewState(1));
		Screens.save(view, "camera_view_ptz");
	}

	@Test
	public void holdingTalkSendsTalkbackToTheCamera() throws Exception {
		Phone.hearTone();
		// Talk to the camera Home switched to: talkback goes over its live audio connection.
		CameraControlsActivity view = openCamera(1);
		// The camera's sound, as the phone plays it; counted from here, so that the sound Home
		// played of the first camera does not stand for the live connection of this one.
		final AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
				played.incrementAndGet();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return played.get() > 0;
			}
		});
		TextView talk = (TextView) view.findViewById(R.id.microphone_icon);
		tap(talk);
		View button = view.findViewById(R.id.talkback_icon);
		touch(button, MotionEvent.ACTION_DOWN, button.getWidth() / 2, button.getHeight() / 2);
		assertEquals(0xFFFFFFFF, color(talk));
		final CameraMedia camera = cloud.getCamera(user, user + "-cam2").getMedia();
		waitFor(talkback(camera, CameraMedia.TALKBACK_AUDIO, 3));
		// While the button is held the camera's sound is not played.
		final int heard = played.get();
		waitFor(talkback(camera, CameraMedia.TALKBACK_AUDIO, 8));
		assertEquals(heard, played.get());
		touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2, button.getHeight() / 2);
		waitFor(talkback(camera, CameraMedia.TALKBACK_STOP, 1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return played.get() > heard;
			}
		});
		assertEquals(1, camera.getTalkbackCount(CameraMedia.TALKBACK_START));
		assertEquals(view.getResources().getColor(R.color.renriza_grey), color(talk));
		assertEquals(0, cloud.getCamera(user, user + "-cam1").getMedia().getTalkback().size());
		// A press the phone cancels (another view took the gesture) ends the talk as a release does.
		touch(button, MotionEvent.ACTION_DOWN, button.getWidth() / 2, button.getHeight() / 2);
		waitFor(talkback(camera, CameraMedia.TALKBACK_START, 2));
		touch(button, MotionEvent.ACTION_CANCEL, button.getWidth() / 2, button.getHeight() / 2);
		waitFor(talkback(camera, CameraMedia.TALKBACK_STOP, 2));
		assertEquals(view.getResources().getColor(R.color.renriza_grey), color(talk));
	}

	@Test
	public void nightLightBrightnessAndTimer() throws Exception {
		CameraControlsActivity view = openCamera(0);
		TextView light = (TextView) view.findViewById(R.id.brightness_icon);
		tap(light);
		assertEquals("Nightlight Brightness", ((TextView) view.findViewById(R.id.camera_controls_title)).getText().toString());
		tap(view.findViewById(R.id.camera_controls_toggle_icon));
		waitFor(cameraHas(1, "LIGHT0_S", "\"program\":\"on\""));
		assertEquals(view.getResources().getColor(R.color.renriza_white), color(light));
		SeekBar brightness = (SeekBar) view.findViewById(R.id.camera_controls_seek_bar);
		final DeviceSettings before = nursery().getSettings();
		slide(brightness, 0.8f);
		final int level = brightness.getProgress();
		assertTrue(level > 60);
		waitFor(cameraHas(1, "LIGHT0_S", "\"intensity\":" + level + ","));
		// Each change is sent from the app's copy of the settings, which each device-info the
		// camera sends back replaces: the next change waits for the copy with this one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nursery().getSettings() != before && nursery().getSettings().getLightsSettings().get(0).getIntensity() == level;
			}
		});
		setTimer(view, 2);
		waitFor(cameraHas(1, "LIGHT0_S", "\"status\":\"S\""));
		JsonObject schedule = setting(1, "LIGHT0_S").getAsJsonObject("schedule");
		assertEquals("00:05:00", schedule.get("duration").getAsString());
		assertEquals("now", schedule.get("startTime").getAsString());
		TextView left = (TextView) view.findViewById(R.id.camera_controls_clock_text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals("3:00", left.getText().toString());
		// Five minutes on, on the phone and on the camera: the light goes off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		cloud.passTime(user, 5 * 60 * 1000);
		assertEquals("00:00", left.getText().toString());
		assertEquals(view.getResources().getColor(R.color.renriza_grey), color(light));
		assertFalse(brightness.isEnabled());
		waitFor(cameraHas(1, "LIGHT0_S", "\"program\":\"off\""));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ControlsState.SHARED_INSTANCE.isBrightnessEnabled(nursery());
			}
		});
		assertEquals(level, setting(1, "LIGHT0_S").get("intensity").getAsInt());
		Screens.save(view, "camera_view_light");
	}

	@Test
	public void whiteNoiseVolumeAndSleepTimer() throws Exception {
		CameraControlsActivity view = openCamera(0);
		TextView music = (TextView) view.findViewById(R.id.music_icon);
		tap(music);
		tap(view.findViewById(R.id.camera_controls_toggle_icon));
		waitFor(cameraHas(1, "SPK_S", "\"status\":\"play\""));
		assertEquals("noise01", setting(1, "SPK_S").get("track").getAsString());
		assertEquals(0xFFFFFFFF, color(music));
		SeekBar volume = (SeekBar) view.findViewById(R.id.camera_controls_seek_bar);
		final DeviceSettings before = nursery().getSettings();
		slide(volume, 0.3f);
		final int level = volume.getProgress();
		waitFor(cameraHas(1, "SPK_S", "\"volume\":" + level + ","));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nursery().getSettings() != before && nursery().getSettings().getSpeakerSettings().getVolume() == level;
			}
		});
		setTimer(view, 2);
		waitFor(cameraHas(1, "SPK_S", "\"status\":\"S\""));
		assertEquals("00:05:00", setting(1, "SPK_S").getAsJsonObject("sleepTimer").get("duration").getAsString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		cloud.passTime(user, 5 * 60 * 1000);
		assertEquals(view.getResources().getColor(R.color.renriza_grey), color(music));
		waitFor(cameraHas(1, "SPK_S", "\"status\":\"stop\""));

		// Playing again with a timer, the timer's Off turns the white noise off, on the camera too.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ControlsState.SHARED_INSTANCE.isPlaybackEnabled(nursery());
			}
		});
		tap(view.findViewById(R.id.camera_controls_toggle_icon));
		waitFor(cameraHas(1, "SPK_S", "\"status\":\"play\""));
		setTimer(view, 2);
		setTimer(view, 1);
		waitFor(cameraHas(1, "SPK_S", "\"status\":\"stop\""));
		assertEquals(view.getResources().getColor(R.color.renriza_grey), color(music));
	}

	@Test
	@Config(shadows = Phone.ShadowScanner.class)
	public void snapshotSavesTheShownFrame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraControlsActivity view = openCamera(0);
		tap(view.findViewById(R.id.share_icon));
		tap(view.findViewById(R.id.capture_image));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Tend").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		BufferedImage jpeg = ImageIO.read(saved[0]);
		assertEquals(640, jpeg.getWidth());
		assertEquals(480, jpeg.getHeight());
		// The frame's blue-grey background, within the JPEG's error.
		int rgb = jpeg.getRGB(8, 8);
		assertTrue(Math.abs((rgb >> 16 & 0xFF) - 0x2E) < 8 && Math.abs((rgb >> 8 & 0xFF) - 0x4A) < 8 && Math.abs((rgb & 0xFF) - 0x62) < 8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
		Screens.save(view, "camera_view_share");
	}

	@Test
	public void aFrameDecodedAsYuvShowsInThePicture() throws Exception {
		CameraControlsActivity view = openCamera(0);
		// The stream stops, and a frame comes as an H.264 camera's open decoder hands it on:
		// YUV 4:2:0, all red (Y 81, U 90, V 240).
		VideoPlayerAll.SHARED_INSTANCE.stopVideo();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		MediaWrapper decoder = new MediaWrapper(640, 480);
		byte[] yuv = new byte[640 * 480 * 3 / 2];
		Arrays.fill(yuv, 0, 640 * 480, (byte) 81);
		Arrays.fill(yuv, 640 * 480, 640 * 480 * 5 / 4, (byte) 90);
		Arrays.fill(yuv, 640 * 480 * 5 / 4, yuv.length, (byte) 240);
		VideoPlayerAll.SHARED_INSTANCE.imageUpdated(null, 0, yuv, yuv.length, 640, 480, 3, Device.Codec.H264.getValue(), yuv.length);
		shadowOf(Looper.getMainLooper()).idle();
		decoder.destroy();
		int rgb = shownFrame(view).getPixel(8, 8);
		assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xFF) > 0xF0 && (rgb >> 8 & 0xFF) < 0x10 && (rgb & 0xFF) < 0x10);
	}

	@Test
	public void panelsOpenOneAtATimeAndCloseOnASecondTap() throws Exception {
		CameraControlsActivity view = openCamera(0);
		tap(view.findViewById(R.id.brightness_icon));
		assertEquals("Nightlight Brightness", ((TextView) view.findViewById(R.id.camera_controls_title)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.brightness_line).getVisibility());
		// The screen turned off and on again: the open panel stays open.
		controls.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nightlight Brightness", ((TextView) view.findViewById(R.id.camera_controls_title)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.brightness_line).getVisibility());
		tap(view.findViewById(R.id.music_icon));
		assertEquals("White Noise", ((TextView) view.findViewById(R.id.camera_controls_title)).getText().toString());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.brightness_line).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.music_line).getVisibility());
		tap(view.findViewById(R.id.music_icon));
		assertEquals(0, ((ViewGroup) view.findViewById(R.id.camera_controls_fragment_container)).getChildCount());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.music_line).getVisibility());
	}

	@Test
	public void timerOffAndLightOffStopTheCountdown() throws Exception {
		CameraControlsActivity view = openCamera(0);
		TextView light = (TextView) view.findViewById(R.id.brightness_icon);
		tap(light);
		tap(view.findViewById(R.id.camera_controls_toggle_icon));
		TextView left = (TextView) view.findViewById(R.id.camera_controls_clock_text);
		// "Off" stops the countdown: the light stays on past the five minutes.
		setTimer(view, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		setTimer(view, 1);
		assertEquals("00:00", left.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("00:00", left.getText().toString());
		assertEquals(0xFFFFFFFF, color(light));
		// A new timer counts from its own start; turning the light off stops it.
		setTimer(view, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("9:00", left.getText().toString());
		tap(view.findViewById(R.id.camera_controls_toggle_icon));
		waitFor(cameraHas(1, "LIGHT0_S", "\"program\":\"off\""));
		assertEquals("00:00", left.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals("00:00", left.getText().toString());
		assertEquals(view.getResources().getColor(R.color.renriza_grey), color(light));
	}

	@Test
	public void snapshotsOnceASecondAndWithoutStorageIntoTheGallery() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraControlsActivity view = openCamera(0);
		tap(view.findViewById(R.id.share_icon));
		View capture = view.findViewById(R.id.capture_image);
		tap(capture);
		tap(capture);
		File folder = new File(Environment.getExternalStorageDirectory(), "Tend");
		assertEquals(1, folder.listFiles().length);
		Thread.sleep(1100);
		// Without external storage the snapshot goes to the gallery's content provider.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(capture);
		assertEquals(1, folder.listFiles().length);
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(view.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals("Nursery Cam", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
	}
}
