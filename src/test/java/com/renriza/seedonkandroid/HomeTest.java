/*
 * Robolectric tests that drive the Home screen by touch and clicks against the test base class's
 * simulated `cloud`, then check both the views and the cloud's own stream and event state. A few
 * helpers carry the work. `swipe` feeds a touch gesture and `later` moves the main looper's clock
 * in 20 ms steps while drawing frames, so real view animations, pager scrolls and dialog
 * dismissals move forward. `timeline` and `barHeights` read what the screen lists and draws. The
 * `played` counter is fed by `audioListener`, which a test must add itself. `stopMedia` removes
 * the listener, stops the shared video and audio players and resets the static animation flag that
 * `useRealViewAnimations` sets before each test.
 */
package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.Event;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.ISO8601DateFormat;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.fragment.BarChartFrag;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.util.AppAudioPlayer;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.testing.AppTest;
import com.renriza.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Home, run from the start as a user does it: the cameras with their live video and sound,
 * the event timeline and sleep chart in the slide-up panel, the first-run help overlay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {

	/** Bytes of sound written to any AudioTrack. */
	private final AtomicInteger played = new AtomicInteger();
	/**
	 * Registered only by the test that checks sound, so `played` stays at zero in every other
	 * test.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		@Override
		public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			// Adds each written buffer's length, so the total covers every AudioTrack the app
			// opens, not just one.
			played.addAndGet(data.length);
		}
	};

	/**
	 * The flag is static on ShadowView, so it is set before each test and cleared again in
	 * stopMedia so it does not carry over to other test classes.
	 */
	@Before
	public void useRealViewAnimations() {
		// View animations run as the frames later() draws, not on Robolectric's own runner.
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void stopMedia() {
		// The players are shared singletons that outlive the activity, so they are stopped here to
		// keep one test's video or sound from running on into the next.
		VideoPlayerAll.SHARED_INSTANCE.stopVideo();
		AppAudioPlayer.SHARED_INSTANCE.stopAudio();
		ShadowAudioTrack.removeAudioDataListener(audioListener);
		ShadowView.setUseRealViewAnimations(false);
	}

	/**
	 * Asks the simulated cloud, not the UI, whether the camera is sending video: camera 1 is
	 * looked up by alias as the user name plus "-cam1".
	 */
	private boolean streaming(int cam) {
		return cloud.getCamera(user, user + "-cam" + cam).getMedia().isVideoStreaming();
	}

	/** The camera page the pager shows. */
	private static View shownPage(ViewPager pager) {
		// A ViewPager lays its pages side by side and scrolls across them, and its child order
		// need not match the item order, so the shown page is the child whose left edge equals the
		// scroll offset. With 480 px pages on item 1, scrollX is 480 and the child whose left is
		// 480 matches. Null while pages are not laid out or the pager is mid-scroll.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		return null;
	}

	/** Drags a finger across the view, from (fromX, fromY) to (toX, toY). */
	private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
		// Every event carries the same down time, which ties the DOWN, MOVEs and UP into one
		// gesture.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Ten moves at fractions i/10 of the way: from x 50 to 400, they land at 85, 120, … 400.
		for (int i = 1; i <= 10; i++) {
			// The clock moves between moves so the views see the finger travel at a finite speed.
			SystemClock.sleep(10);
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		// The UP at the end point ends the gesture, after which the pager settles on a page.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/**
	 * Lets about ms pass on the main looper's clock, drawing frames of the view (from its parent,
	 * which scrolls it) as the screen would, which runs its animations, until it leaves the screen.
	 */
	private static void later(View view, long ms) throws Exception {
		// Drawing the parent draws the view at its scrolled position. When the parent is not a
		// View, as for a dialog's decor view, the view itself is drawn.
		View frame = view.getParent() instanceof View ? (View) view.getParent() : view;
		// One bitmap is reused for every frame; its pixels are only there to be drawn into and are
		// never read.
		Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		// One frame per 20 ms of clock, so a 500 ms wait draws 25 frames.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Stops early once the view is detached, such as a dismissed dialog, so callers can
			// wait longer than the view lives.
			if (!frame.isAttachedToWindow())
				return;
			// Animations take the current time from the attach info's drawing time rather than the
			// clock, so the private field is set to the looper's time before each draw.
			ReflectionHelpers.setField(ReflectionHelpers.getField(frame, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			frame.draw(new Canvas(bitmap));
		}
	}

	/** Waits until the timeline is loaded and returns the descriptions it lists, newest first. */
	private static List<String> timeline(HomeActivity home) throws Exception {
		// The spinner of the swipe layout is taken as the sign that a load is still running; rows
		// are read only once it stops.
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !refresh.isRefreshing();
			}
		});
		ListView list = (ListView) home.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Headers and footers are counted in the adapter, so only positions between them are read.
		// Each row view is built fresh with no view to reuse, so rows off screen are read too.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.desc)).getText().toString());
		return rows;
	}

	/** Pulls the timeline down to refresh it. */
	private static void pull(HomeActivity home) throws Exception {
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
		// A drag from y 20 to 600 at x 100 goes far past the pull needed to refresh. The 1000 ms
		// that follow let the spinner and the load's callbacks run.
		swipe(refresh, 100, 20, 100, 600);
		later(refresh, 1000);
	}

	/** Local time on the day so many days before today, as ISO 8601 UTC. */
	private static String at(int daysAgo, int hour) {
		// Works in the local calendar so the day matches the dates Home shows, then formats the
		// moment as UTC. For example, at(1, 14) is 14:00:00 local time yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return ISO8601DateFormat.format(c.getTime());
	}

	/** Posts a log entry as the app's baby log does, at the given time. */
	private static void log(String category, String code, String startTime) throws Exception {
		Event event = new Event();
		event.setType(Event.Type.LOG_ENTRY);
		event.setStartTime(startTime);
		// initValues runs before getValues is used to set category and code.
		event.initValues();
		event.getValues().setCategory(category);
		event.getValues().setCode(code);
		// A one-slot array lets the listener set the flag from inside the anonymous class; a
		// failed post leaves it false.
		final boolean[] posted = new boolean[1];
		EventsManager.getInstance().postEventInfo(event, new EventsManager.OnEventsPostListener() {
			public void onEventPostSucceeded() {
				posted[0] = true;
			}

			public void onEventPostFailed() {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posted[0];
			}
		});
	}

	/** The height in pixels of each day's bar the chart draws. */
	private static int[] barHeights(View chart) {
		// Draws the chart into a bitmap and counts pixels in the bar colour down the middle column
		// of each day's slot. With a chart 700 px wide and, say, 7 days, the columns are at x 50,
		// 150, … 650. Any other pixel of that colour in a column is counted as bar too.
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int bar = chart.getResources().getColor(R.color.actionbar_background);
		int[] heights = new int[BarChartFrag.CHART_DAYS];
		for (int i = 0; i < heights.length; i++) {
			int x = chart.getWidth() * (2 * i + 1) / (2 * heights.length);
			for (int y = 0; y < chart.getHeight(); y++)
				if (bitmap.getPixel(x, y) == bar)
					heights[i]++;
		}
		return heights;
	}

	@Test
	public void homeShowsTheCamerasAndPlaysTheShownOnesVideoAndSound() throws Exception {
		// Camera 2 goes off line before sign-in, so Home opens with one live camera and one off
		// line.
		cloud.setCameraOnline(user, user + "-cam2", false);
		ShadowAudioTrack.addAudioDataListener(audioListener);
		final HomeActivity home = signInToHome();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		// Waits until the pager has built a page for each of the two cameras.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() == 2;
			}
		});
		View page1 = pager.getChildAt(0), page2 = pager.getChildAt(1);
		assertEquals("Nursery Cam", ((TextView) page1.findViewById(R.id.camera_view_textview)).getText().toString());
		assertEquals("Playroom Cam", ((TextView) page2.findViewById(R.id.camera_view_textview)).getText().toString());
		assertEquals(View.VISIBLE, page2.findViewById(R.id.offline_icon_view_container).getVisibility());
		assertEquals(View.GONE, page1.findViewById(R.id.offline_icon_view_container).getVisibility());

		// The shown camera's frames reach the video view, and its sound the speaker.
		final ImageView video = (ImageView) page1.findViewById(R.id.home_camera_view_image);
		// Both media are checked as flowing only once a frame is shown and more than 8000 bytes of
		// sound have been written.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getVisibility() == View.VISIBLE && video.getDrawable() instanceof BitmapDrawable
						&& played.get() > 8000;
			}
		});
		Bitmap frame = ((BitmapDrawable) video.getDrawable()).getBitmap();
		assertEquals(640, frame.getWidth());
		assertEquals(0xFF2E4A62, frame.getPixel(0, 0));
		assertTrue(streaming(1));
		assertTrue(cloud.getCamera(user, user + "-cam1").getMedia().isAudioStreaming());
		System.out.println("Home saved as " + Screens.save(home, "home"));

		// The right arrow shows the next camera, which is off line: the first one stops.
		home.findViewById(R.id.right_arrow_textview).performClick();
		later(pager, 500);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, home.findViewById(R.id.right_arrow_textview).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.left_arrow_textview).getVisibility());
		// Leaving the first page closes its stream in the cloud, seen some time after the scroll.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !streaming(1);
			}
		});
		// A swipe to the right brings the first camera back.
		swipe(pager, 50, pager.getHeight() / 2f, 400, pager.getHeight() / 2f);
		later(pager, 500);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, home.findViewById(R.id.left_arrow_textview).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.right_arrow_textview).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return streaming(1);
			}
		});
		// The off-line camera was never asked to stream, even while its page was shown.
		assertFalse(streaming(2));
	}

	@Test
	public void timelineListsTheDaysEntriesAndNoisesDayByDayAndTheSleepChart() throws Exception {
		// One noise yesterday at 14:00 and one a minute ago, so each of the two days has one.
		cloud.addNoiseEvent(user, user + "-cam1", at(1, 14));
		cloud.addNoiseEvent(user, user + "-cam1", ISO8601DateFormat.format(new Date(System.currentTimeMillis() - 60000)));
		HomeActivity home = signInToHome();
		TextView date = (TextView) home.findViewById(R.id.dateText);
		View noEvents = home.findViewById(R.id.no_events_text_view);
		View next = home.findViewById(R.id.date_right_arrow);
		assertEquals(Utils.formatDate(new Date()), date.getText().toString());
		// Only today's noise shows on first load.
		assertEquals(Arrays.asList("Loud noise detected"), timeline(home));

		// Entries logged since (yesterday's sleep, today's feed) show after a pull to refresh.
		log("baby.sleep", "down", at(1, 13));
		log("baby.sleep", "up", at(1, 15));
		ControlsState.SHARED_INSTANCE.postEventInfoToServer("baby.feeding", "formula");
		// Five events in the account: two noises, two sleep entries and the feed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getAccount(user).getEvents().size() == 5;
			}
		});
		// Home loaded before these entries existed, so they show only after a refresh.
		pull(home);
		assertEquals(Arrays.asList("Fed: Formula", "Loud noise detected"), timeline(home));
		assertEquals(View.INVISIBLE, noEvents.getVisibility());
		// The forward arrow is hidden on today.
		assertEquals(View.INVISIBLE, next.getVisibility());

		// The date arrows go back day by day, and forward again to today.
		home.findViewById(R.id.date_left_arrow).performClick();
		assertEquals(Utils.formatDate(Utils.getPreviousDay(ISO8601DateFormat.format(new Date()))), date.getText().toString());
		// Newest first: woke at 15:00, noise at 14:00, put to sleep at 13:00.
		assertEquals(Arrays.asList("Woke up", "Loud noise detected", "Put to sleep"), timeline(home));
		assertEquals(View.VISIBLE, next.getVisibility());
		// Two days back has no entries, so the empty-state text shows.
		home.findViewById(R.id.date_left_arrow).performClick();
		assertEquals(Arrays.<String>asList(), timeline(home));
		assertEquals(View.VISIBLE, noEvents.getVisibility());
		// Two steps forward return from two days back to today.
		next.performClick();
		next.performClick();
		assertEquals(Utils.formatDate(new Date()), date.getText().toString());
		assertEquals(Arrays.asList("Fed: Formula", "Loud noise detected"), timeline(home));
		assertEquals(View.INVISIBLE, next.getVisibility());

		// Opened again, Home's sleep chart shows yesterday's two hours of sleep.
		Intent again = waitForStarted(launch(), HomeActivity.class);
		home = Robolectric.buildActivity(HomeActivity.class, again).setup().visible().get();
		final View chart = home.findViewById(R.id.sleep_chart_view);
		// The chart's last slot is today, so CHART_DAYS - 2 is yesterday's bar; the wait lasts
		// until its data is drawn.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return barHeights(chart)[BarChartFrag.CHART_DAYS - 2] > 0;
			}
		});
		int[] bars = barHeights(chart);
		// Only yesterday's slot has a bar; today and the older days stay empty.
		for (int i = 0; i < bars.length; i++)
			assertEquals(i == BarChartFrag.CHART_DAYS - 2, bars[i] > 0);
		assertEquals(Arrays.asList("Fed: Formula", "Loud noise detected"), timeline(home));
		// Lets the spinner finish before the screen is saved.
		later(home.findViewById(R.id.swipe_refresh_layout), 500);
		System.out.println("Home with its timeline saved as " + Screens.save(home, "home-timeline"));
	}

	@Test
	public void helpOverlayShowsOnceOverHome() throws Exception {
		HomeActivity home = signInToHome();
		DialogFragment overlay = (DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
		assertTrue(overlay.getDialog().isShowing());
		ViewPager pages = (ViewPager) overlay.getDialog().findViewById(R.id.onboard_overlay_help_view_pager);
		String[] hints = home.getResources().getStringArray(R.array.onboard_overlay_help_texts);
		// Each hint page in turn; the page's button is found by its matching text, because the
		// pager's children need not follow the page order.
		for (int page = 0; page < hints.length; page++) {
			assertEquals(page, pages.getCurrentItem());
			Button button = null;
			for (int i = 0; i < pages.getChildCount(); i++) {
				View child = pages.getChildAt(i);
				if (((TextView) child.findViewById(R.id.onboard_overlay_help_text)).getText().toString().equals(hints[page]))
					button = (Button) child.findViewById(R.id.onboard_overlay_help_button);
			}
			// Every page but the last advances with "Next"; the last closes with "Got it".
			assertEquals(page == hints.length - 1 ? "Got it" : "Next", button.getText().toString());
			button.performClick();
			// Draws the scroll to the next page before that page is checked.
			later(overlay.getDialog().getWindow().getDecorView(), 400);
		}
		// Time for the dismissal to run; `later` returns as soon as the decor view leaves the
		// window.
		later(overlay.getDialog().getWindow().getDecorView(), 1200);
		// getDialog may be null once dismissed, so the check allows both a null dialog and a
		// hidden one.
		assertFalse(overlay.getDialog() != null && overlay.getDialog().isShowing());
		assertTrue(SharedPrefsHelper.getOnboardOverlayHelpShownStatus(home));

		// Opened again, Home shows no overlay.
		Intent again = waitForStarted(launch(), HomeActivity.class);
		home = Robolectric.buildActivity(HomeActivity.class, again).setup().visible().get();
		// Runs anything Home posted on start, so an overlay shown late would already be found.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, home.getFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void aCameraComingOnLineWhileHomeShowsItStartsPlaying() throws Exception {
		// Camera 1 is off line from the start, so the first page shows the off-line icon.
		cloud.setCameraOnline(user, user + "-cam1", false);
		HomeActivity home = signInToHome();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until a page lines up with the scroll offset, that is, the pager has laid
				// out.
				return shownPage(pager) != null;
			}
		});
		assertEquals(View.VISIBLE, shownPage(pager).findViewById(R.id.offline_icon_view_container).getVisibility());
		assertFalse(streaming(1));

		cloud.setCameraOnline(user, user + "-cam1", true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The shown page is looked up again on each check, since pages can be made anew
				// when the camera's state changes.
				View page = shownPage(pager);
				ImageView video = (ImageView) page.findViewById(R.id.home_camera_view_image);
				return streaming(1) && video.getDrawable() instanceof BitmapDrawable
						&& page.findViewById(R.id.offline_icon_view_container).getVisibility() != View.VISIBLE;
			}
		});
		assertEquals("Nursery Cam", ((TextView) shownPage(pager).findViewById(R.id.camera_view_textview)).getText().toString());
	}

	@Test
	public void theSecondCameraComingOnLineWhileHomeShowsItStartsPlayingOnItsPage() throws Exception {
		cloud.setCameraOnline(user, user + "-cam1", false);
		cloud.setCameraOnline(user, user + "-cam2", false);
		HomeActivity home = signInToHome();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		// Lets the pager lay out and settle before the arrow is used.
		later(pager, 500);
		home.findViewById(R.id.right_arrow_textview).performClick();
		later(pager, 500);
		assertEquals(1, pager.getCurrentItem());

		// The pages are made again with the camera's new state; the video goes to the shown one.
		cloud.setCameraOnline(user, user + "-cam2", true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page is looked up on each check, as the pages are made again.
				View page = shownPage(pager);
				return streaming(2) && ((ImageView) page.findViewById(R.id.home_camera_view_image)).getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals("Playroom Cam", ((TextView) shownPage(pager).findViewById(R.id.camera_view_textview)).getText().toString());
	}

	@Test
	public void aCameraTakenOffTheAccountWhileHomeShowsItLeavesHomeWorking() throws Exception {
		final HomeActivity home = signInToHome();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		later(pager, 500);
		// A push message naming the account and camera 1 takes that camera off the account.
		cloud.push(user, "rem-device|" + user + "|" + user + "-cam1");
		// The other camera's news still reaches Home, which shows again later; a tap on the page opens nothing.
		cloud.setCameraOnline(user, user + "-cam2", false);
		// Waits until the device list has dropped camera 1 and records camera 2 as off line.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DevicesManager.getInstance().getDeviceByAlias(user + "-cam1") == null
						&& !DevicesManager.getInstance().getDeviceByAlias(user + "-cam2").getStatus().isOnline();
			}
		});
		// Runs the UI updates Home posted for those changes.
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming makes Home show again with the changed device list.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		// The tap goes to the page now shown; no activity starting means it opened nothing.
		shownPage(pager).performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
