package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.seedonkandroid.activity.AccountSettingsActivity;
import com.renriza.seedonkandroid.activity.CameraOptionActivity;
import com.renriza.seedonkandroid.activity.CameraSettingsActivity;
import com.renriza.seedonkandroid.activity.FirmwareUpdateActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.model.AccountSettingsModel;
import com.renriza.seedonkandroid.util.AppAudioPlayer;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.seedonkandroid.view.NotificationToggle;
import com.renriza.testing.AppTest;
import com.renriza.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Camera settings and options and the firmware update, run from the start as a user
 * does them: Home's gear icon, or the gear of a camera row in the account settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSettingsTest extends AppTest {

	private static final Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();

	@After
	public void stopMedia() {
		VideoPlayerAll.SHARED_INSTANCE.stopVideo();
		AppAudioPlayer.SHARED_INSTANCE.stopAudio();
	}

	// ----- helpers -----

	/** Lets ms pass on the main looper's clock, running what falls due (layout, posted work). */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private String cam(int n) {
		return user + "-cam" + n;
	}

	/** A setting of the stand-in camera, e.g. "LED_IR". */
	private String setting(int cam, String key) {
		return cloud.getCamera(user, cam(cam)).getSettings().get(key);
	}

	/** A JSON setting of the stand-in camera, e.g. "MIC_S". */
	private JsonObject json(int cam, String key) {
		return new JsonParser().parse(setting(cam, key)).getAsJsonObject();
	}

	/** The stand-in camera's setting reads this value. */
	private Callable<Boolean> settingIs(final int cam, final String key, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(setting(cam, key));
			}
		};
	}

	/** The settings the app holds for the camera; each device-info from it replaces them. */
	private DeviceSettings appSettings(int cam) {
		return DevicesManager.getInstance().getDeviceByAlias(cam(cam)).getSettings();
	}

	/**
	 * Waits until the stand-in camera holds what the condition checks, and the app has heard back
	 * from it: it holds the settings the camera reported since, in place of those it held before.
	 */
	private void waitForCamera(final int cam, final DeviceSettings before, final Callable<Boolean> holds) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return holds.call() && appSettings(cam) != before;
			}
		});
	}

	/** The speaker volume of the first stand-in camera (SPK_S) is this. */
	private Callable<Boolean> volumeIs(final int volume) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return json(1, "SPK_S").get("volume").getAsInt() == volume;
			}
		};
	}

	/**
	 * The second stand-in camera's audio alerts (MIC_S) are on or off, with this sensitivity and
	 * push notifications on or off.
	 */
	private Callable<Boolean> micIs(final boolean events, final int sensitivity, final boolean push) {
		return new Callable<Boolean>() {
			public Boolean call() {
				JsonObject mic = json(2, "MIC_S");
				JsonObject service = mic.getAsJsonObject("eventService");
				boolean pushOn = service != null && service.getAsJsonObject("notification").has("push")
						&& service.getAsJsonObject("notification").get("push").getAsBoolean();
				return mic.get("events").getAsBoolean() == events && mic.get("eventSens").getAsInt() == sensitivity
						&& pushOn == push;
			}
		};
	}

	/** Waits until the app knows the camera, on line, with its device-info. */
	private void waitForOnline(final String alias) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Device device = DevicesManager.getInstance().getDeviceByAlias(alias);
				return device != null && device.isDeviceInfoParsed() && device.getStatus().isOnline();
			}
		});
	}

	/** Taps Home's gear icon and shows the camera settings it starts; Home stops meanwhile. */
	private CameraSettingsActivity openFromHome(HomeActivity home) throws Exception {
		waitForOnline(cam(1));
		home.getActionBar().getCustomView().findViewById(R.id.settings_textview).performClick();
		Intent intent = waitForStarted(home, CameraSettingsActivity.class);
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnStop(home);
		return show(CameraSettingsActivity.class, intent);
	}

	private static <T extends Activity> T show(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		later(100);
		return activity;
	}

	/** Home shows again after the screens opened from it have closed. */
	private static void backToHome(HomeActivity home) {
		instrumentation.callActivityOnRestart(home);
		instrumentation.callActivityOnStart(home);
		instrumentation.callActivityOnResume(home);
		later(500);
	}

	/** The name on the camera page Home shows. */
	private static String shownCameraName(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return text(pager.getChildAt(i).findViewById(R.id.camera_view_textview));
		return null;
	}

	/** The row of the camera settings list with this headline, as it shows. */
	private static View row(CameraSettingsActivity settings, int headline) {
		ListView list = (ListView) settings.findViewById(R.id.camera_settings_list);
		later(100);
		for (int i = 0; i < list.getChildCount(); i++) {
			View head = list.getChildAt(i).findViewById(R.id.settings_item_headeline);
			if (head != null && text(head).equals(settings.getString(headline)))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + settings.getString(headline));
	}

	/** The value the settings row with this headline shows. */
	private static String value(CameraSettingsActivity settings, int headline) {
		return text(row(settings, headline).findViewById(R.id.settings_item_descp));
	}

	/** Taps the row a list shows at this position. */
	private static void tap(ListView list, View row) {
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Scrolls an option list to the option of this name and taps it. */
	private static void tapOption(ListView list, String option) {
		int position = 0;
		while (!option.equals(list.getAdapter().getItem(position)))
			position++;
		list.setSelection(position);
		later(100);
		tap(list, list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** Taps a settings row and shows the option screen it opens; returns the intent that started it. */
	private Intent openOption(CameraSettingsActivity settings, int headline) throws Exception {
		tap((ListView) settings.findViewById(R.id.camera_settings_list), row(settings, headline));
		return waitForStarted(settings, CameraOptionActivity.class);
	}

	/**
	 * Taps a settings row, then the option of that name on the option screen it opens, and hands
	 * the option screen's result back to the settings.
	 */
	private void pickOption(CameraSettingsActivity settings, int headline, String option) throws Exception {
		Intent intent = openOption(settings, headline);
		CameraOptionActivity options = show(CameraOptionActivity.class, intent);
		tapOption((ListView) options.findViewById(R.id.option_list), option);
		assertTrue(options.isFinishing());
		shadowOf(settings).receiveResult(intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
	}

	/** Lifts a finger off the slider where it shows this value. */
	private static void slide(SeekBar bar, int value) {
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	/** Presses and releases a hardware key on the screen. */
	private static void press(Activity activity, int keyCode) {
		View window = activity.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Types a camera name in the settings header and presses Done. */
	private static void rename(CameraSettingsActivity settings, String name) {
		EditText edit = (EditText) settings.findViewById(R.id.camera_display_name_text);
		edit.setText(name);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	// ----- settings: name, speaker volume -----

	@Test
	public void renameTheCameraAndSetItsSpeakerVolumeBySliderAndVolumeKeys() throws Exception {
		HomeActivity home = signInToHome();
		CameraSettingsActivity settings = openFromHome(home);
		assertEquals("Nursery Cam", text(settings.findViewById(R.id.camera_display_name_text)));
		assertEquals("Firmware version 1.2.3", text(settings.findViewById(R.id.firmware_version_text)));
		assertEquals(View.GONE, settings.findViewById(R.id.update_firmware_btn).getVisibility());

		DeviceSettings before = appSettings(1);
		rename(settings, "Crib Cam");
		waitForCamera(1, before, new Callable<Boolean>() {
			public Boolean call() {
				return "Crib Cam".equals(cloud.getCamera(user, cam(1)).getDisplayName());
			}
		});

		SeekBar volume = (SeekBar) settings.findViewById(R.id.speaker_volume_seekbar);
		assertEquals(10, volume.getMax());
		assertEquals(5, volume.getProgress());
		before = appSettings(1);
		slide(volume, 8);
		waitForCamera(1, before, volumeIs(8));
		// Each press of a volume key moves the slider one step, and the camera follows.
		before = appSettings(1);
		press(settings, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(9, volume.getProgress());
		waitForCamera(1, before, volumeIs(9));
		before = appSettings(1);
		press(settings, KeyEvent.KEYCODE_VOLUME_DOWN);
		waitForCamera(1, before, volumeIs(8));
		press(settings, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(7, volume.getProgress());
		waitFor(volumeIs(7));
		// The volume row is set by its slider: a tap on the row opens no option screen.
		tap((ListView) settings.findViewById(R.id.camera_settings_list), (View) volume.getParent());
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		System.out.println("Camera settings saved as " + Screens.save(settings, "camera-settings"));

		settings.getActionBar().getCustomView().findViewById(R.id.actionbar_back_arrow).performClick();
		assertTrue(settings.isFinishing());
		backToHome(home);
		assertEquals("Crib Cam", shownCameraName(home));
	}

	@Test
	public void anEmptyOrBlankNameIsRefusedAndAnOfflineCameraHasNoSettings() throws Exception {
		HomeActivity home = signInToHome();
		CameraSettingsActivity settings = openFromHome(home);
		for (String name : new String[] { "", "   " }) {
			ShadowToast.reset();
			rename(settings, name);
			assertEquals(settings.getString(R.string.camera_name_cannot_be_empty_error), ShadowToast.getTextOfLatestToast());
		}
		later(500);
		assertEquals("Nursery Cam", cloud.getCamera(user, cam(1)).getDisplayName());
		settings.getActionBar().getCustomView().findViewById(R.id.actionbar_back_arrow).performClick();
		backToHome(home);

		// Off line, Home's gear shows an alert, not the settings.
		cloud.setCameraOnline(user, cam(1), false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !DevicesManager.getInstance().getDeviceByAlias(cam(1)).getStatus().isOnline();
			}
		});
		home.getActionBar().getCustomView().findViewById(R.id.settings_textview).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(home.getString(R.string.device_is_offline), shadowOf(alert).getMessage().toString());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	// ----- options: night vision, rotation, time zone -----

	@Test
	public void nightVisionRotationAndTimeZoneReachTheCameraAndShowOnTheirRows() throws Exception {
		CameraSettingsActivity settings = openFromHome(signInToHome());
		assertEquals("Auto", value(settings, R.string.night_vision));
		assertEquals("Regular", value(settings, R.string.rotation));
		assertEquals("Eastern Standard Time", value(settings, R.string.time_zone));

		DeviceSettings before = appSettings(1);
		pickOption(settings, R.string.night_vision, "On");
		waitForCamera(1, before, settingIs(1, "LED_IR", "1"));
		assertEquals("On", value(settings, R.string.night_vision));

		before = appSettings(1);
		pickOption(settings, R.string.rotation, "Flip");
		waitForCamera(1, before, settingIs(1, "ROTATE", "4"));
		assertEquals("Flip", value(settings, R.string.rotation));

		before = appSettings(1);
		pickOption(settings, R.string.time_zone, "Japan Standard Time");
		waitForCamera(1, before, settingIs(1, "TZ", "Asia/Tokyo"));
		assertEquals("Japan Standard Time", value(settings, R.string.time_zone));
	}

	// ----- options: audio alerts, from the account settings -----

	@Test
	public void audioAlertsSensitivityAndPushFromTheAccountSettingsCameraRow() throws Exception {
		HomeActivity home = signInToHome();
		waitForOnline(cam(2));
		home.getActionBar().getCustomView().findViewById(R.id.app_settings_textview).performClick();
		AccountSettingsActivity account = show(AccountSettingsActivity.class, waitForStarted(home, AccountSettingsActivity.class));
		ListView accountList = (ListView) account.findViewById(R.id.account_settings_list);
		for (int i = 0; i < accountList.getAdapter().getCount(); i++) {
			AccountSettingsModel model = (AccountSettingsModel) accountList.getAdapter().getItem(i);
			if (model.getType() == AccountSettingsModel.Type.CAMERA_ITEM && "Playroom Cam".equals(model.getText()))
				accountList.getAdapter().getView(i, null, accountList).findViewById(R.id.settings_icon_text_view).performClick();
		}
		CameraSettingsActivity settings = show(CameraSettingsActivity.class, waitForStarted(account, CameraSettingsActivity.class));
		assertEquals("Playroom Cam", text(settings.findViewById(R.id.camera_display_name_text)));
		assertEquals("On", value(settings, R.string.audio_alerts));

		Intent intent = openOption(settings, R.string.audio_alerts);
		CameraOptionActivity options = show(CameraOptionActivity.class, intent);
		View alertToggle = options.findViewById(R.id.audio_alert_toggle);
		View message = options.findViewById(R.id.audio_alert_message);
		View pushToggle = options.findViewById(R.id.notification_toggle);
		SeekBar sensitivity = (SeekBar) options.findViewById(R.id.speaker_volume_seekbar);
		assertEquals(View.GONE, message.getVisibility());
		assertEquals(3, sensitivity.getProgress());

		DeviceSettings before = appSettings(2);
		alertToggle.findViewById(R.id.left_pos_icon).performClick();
		waitForCamera(2, before, micIs(false, 3, false));
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(View.GONE, ((View) pushToggle.getParent()).getVisibility());

		before = appSettings(2);
		alertToggle.findViewById(R.id.right_pos_icon).performClick();
		waitForCamera(2, before, micIs(true, 3, false));
		assertEquals(View.GONE, message.getVisibility());
		later(100);
		before = appSettings(2);
		slide(sensitivity, 5);
		waitForCamera(2, before, micIs(true, 5, false));
		before = appSettings(2);
		pushToggle.findViewById(R.id.right_pos_icon).performClick();
		waitForCamera(2, before, micIs(true, 5, true));
		System.out.println("Audio alerts saved as " + Screens.save(options, "audio-alerts"));
		before = appSettings(2);
		alertToggle.findViewById(R.id.left_pos_icon).performClick();
		waitForCamera(2, before, micIs(false, 5, true));

		options.onBackPressed();
		shadowOf(settings).receiveResult(intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		assertEquals("Off", value(settings, R.string.audio_alerts));
	}

	@Test
	public void aFailedAudioAlertOrPushChangeShowsTheCamerasSettingAgain() throws Exception {
		CameraSettingsActivity settings = openFromHome(signInToHome());
		CameraOptionActivity options = show(CameraOptionActivity.class, openOption(settings, R.string.audio_alerts));
		final View message = options.findViewById(R.id.audio_alert_message);
		// The cloud can no longer be reached, so every change the app sends fails.
		Properties unreachable = new Properties();
		unreachable.setProperty("restAPIBaseUrlString", "http://127.0.0.1:1/rest/");
		ServerManager.parseServerProperties(unreachable);

		options.findViewById(R.id.audio_alert_toggle).findViewById(R.id.left_pos_icon).performClick();
		assertEquals(View.VISIBLE, message.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return message.getVisibility() == View.GONE;
			}
		});
		assertTrue(appSettings(1).getMicSettings().isEventsEnabled());
		assertEquals(options.getString(R.string.audio_alert_enabled), SharedPrefsHelper.getAudioAlertMode(app));

		options.findViewById(R.id.notification_toggle).findViewById(R.id.right_pos_icon).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !appSettings(1).getMicSettings().getDeviceServiceSettings().getNotificationSettings().isPushNotificationEnabled();
			}
		});
	}

	@Test
	public void thePushToggleOfACameraWithoutAMicChangesNoOtherCamera() throws Exception {
		HomeActivity home = signInToHome();
		waitForOnline(cam(2));
		// The Nursery Cam reports no mic, so the app holds no mic settings for it.
		String info = cloud.getCamera(user, cam(1)).getDeviceInfo().replaceAll("\\+MIC_[CS]=[^+]*", "");
		cloud.push(user, "device-info|" + cam(1) + "|" + info);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return appSettings(1).getMicSettings() == null;
			}
		});
		// A new toggle, and one that showed the Playroom Cam before.
		for (int shown = 1; shown <= 2; shown++) {
			NotificationToggle toggle = new NotificationToggle(home);
			if (shown == 2)
				toggle.setDevice(DevicesManager.getInstance().getDeviceByAlias(cam(2)));
			toggle.setDevice(DevicesManager.getInstance().getDeviceByAlias(cam(1)));
			toggle.findViewById(R.id.right_pos_icon).performClick();
		}
		assertFalse(appSettings(2).getMicSettings().getDeviceServiceSettings().getNotificationSettings().isPushNotificationEnabled());
		later(500);
		assertTrue(micIs(true, 3, false).call());
	}

	// ----- firmware update -----

	/**
	 * Offers the camera a firmware version, opens its settings from Home, and the firmware screen
	 * from the header button; taps Update and waits for the update to end.
	 */
	private void update(HomeActivity home, String from, String version) throws Exception {
		cloud.setFirmwareUpdate(user, cam(1), version);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DevicesManager.getInstance().getDeviceByAlias(cam(1)).isNewFirmwareAvailable();
			}
		});
		CameraSettingsActivity settings = openFromHome(home);
		assertEquals("Firmware " + from + " is out of date.", text(settings.findViewById(R.id.firmware_version_text)));
		View button = settings.findViewById(R.id.update_firmware_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = waitForStarted(settings, FirmwareUpdateActivity.class);
		final FirmwareUpdateActivity firmware = show(FirmwareUpdateActivity.class, intent);
		final TextView status = (TextView) firmware.findViewById(R.id.firmware_update_status_text);
		final ProgressBar progress = (ProgressBar) firmware.findViewById(R.id.firmware_update_progress);
		assertEquals("Version " + version + " is available.", text(status));

		firmware.findViewById(R.id.firmware_update_button).performClick();
		assertEquals(View.GONE, firmware.findViewById(R.id.firmware_update_button).getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(firmware.getString(R.string.firmware_updating_text), text(status));
		// The settings close as the update starts.
		shadowOf(settings).receiveResult(intent, shadowOf(firmware).getResultCode(), null);
		assertTrue(settings.isFinishing());

		final boolean[] moved = new boolean[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				moved[0] |= progress.getProgress() > 0 && progress.getProgress() < 100;
				return firmware.getString(R.string.update_firmware_success_msg).equals(text(status));
			}
		});
		assertTrue(moved[0]);
		assertEquals(100, progress.getProgress());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(version, setting(1, "CURVER"));
		System.out.println("Firmware update saved as " + Screens.save(firmware, "firmware-update"));
		// The four-minute watchdog finds the camera back on line and changes nothing.
		later(4 * 60 * 1000 + 1000);
		assertEquals(firmware.getString(R.string.update_firmware_success_msg), text(status));
		firmware.finish();
		backToHome(home);
	}

	@Test
	public void firmwareUpdateRunsOnTheCameraWithProgressThenTheSettingsShowTheNewVersion() throws Exception {
		HomeActivity home = signInToHome();
		update(home, "1.2.3", "1.3.0");
		waitForOnline(cam(1));
		CameraSettingsActivity settings = openFromHome(home);
		assertEquals("Firmware version 1.3.0", text(settings.findViewById(R.id.firmware_version_text)));
		assertEquals(View.GONE, settings.findViewById(R.id.update_firmware_btn).getVisibility());
	}

	@Test
	public void aSecondFirmwareUpdateInTheSameRunAlsoShowsItsProgressAndSuccess() throws Exception {
		HomeActivity home = signInToHome();
		update(home, "1.2.3", "1.3.0");
		waitForOnline(cam(1));
		update(home, "1.3.0", "1.4.0");
	}
}
