/*
 * Tests the welcome tour, reached from the account screen and left through its buttons. openTour
 * sends three taps four pixels in from the top right corner and builds the tour activity whose
 * intent this starts. swipe drags across a view in ten steps and then lets the pager settle. tap
 * clicks a tour button and builds the account screen it starts, and page reads which page that
 * screen's pager shows. The test goes to login, then sign-up, swipes to the last page for Buy and
 * the shop, swipes back one page, and uses Skip to reach login.
 */
package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renriza.seedonkandroid.activity.AccountActivity;
import com.renriza.seedonkandroid.activity.OnboardActivity;
import com.renriza.seedonkandroid.activity.WebViewActivity;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.testing.AppTest;
import com.renriza.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The welcome tour, reached by three taps in the top right corner of the account screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeTourTest extends AppTest {

	/**
	 * visible() attaches the window, which isShown and the view sizes the tests rely on need.
	 */
	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** Three taps in the top right corner open the tour. */
	private OnboardActivity openTour(AccountActivity account) throws Exception {
		Point size = new Point();
		// The display size places each tap at x = width - 4, y = 4, just inside the top right
		// corner.
		account.getWindowManager().getDefaultDisplay().getSize(size);
		for (int i = 0; i < 3; i++) {
			long now = SystemClock.uptimeMillis();
			// Each tap is a down and an up 50 ms apart in event time; three in a row open the
			// tour.
			account.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, size.x - 4, 4, 0));
			account.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, size.x - 4, 4, 0));
		}
		return build(OnboardActivity.class, waitForStarted(account, OnboardActivity.class));
	}

	/** Drags a finger across the pages, from fromX to toX. */
	private static void swipe(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		// Halfway down the view, so the drag stays inside it.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves, each a tenth of the way; for example, from 470 to 10 each step moves 46 px
		// left.
		for (int i = 1; i <= 10; i++) {
			// The pause spreads the move times, so the pager sees a finite speed.
			SystemClock.sleep(10);
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
		// Lets the page settle before the current item is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the tour, which then opens the account screen. */
	private static AccountActivity tap(OnboardActivity tour, int id) {
		View button = tour.findViewById(id);
		assertTrue(button.isShown());
		button.performClick();
		// The button's click starts the account screen; it is built from the recorded intent.
		return build(AccountActivity.class, shadowOf(tour).getNextStartedActivity());
	}

	/** The page the account screen shows: 0 sign-up, 1 login. */
	private static int page(AccountActivity account) {
		// The account fragment's root view is a ViewPager, and its current item is the page shown.
		return ((ViewPager) account.getFragmentManager()
				.findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name()).getView()).getCurrentItem();
	}

	@Test
	public void theTourSwipesAndLeadsToLoginSignUpAndTheShop() throws Exception {
		OnboardActivity tour = openTour(launch());
		System.out.println("Saved " + Screens.save(tour, "welcome_tour"));
		assertTrue(tour.findViewById(R.id.onboard_welcom_skip_button).isShown());
		AccountActivity account = tap(tour, R.id.onboard_login_button);
		// Login lands on page 1, and sign-up below on page 0.
		assertEquals(1, page(account));
		account = tap(openTour(account), R.id.onboard_sign_up_button);
		assertEquals(0, page(account));

		// Swiped through to the last page, Skip gives way to Buy, which opens the shop.
		tour = openTour(account);
		ViewPager pages = (ViewPager) tour.findViewById(R.id.onboardFeaturesViewPager);
		// Each right-to-left swipe moves one page, 0 to 1 to 2 to 3, and page 3 is the last.
		for (int page = 1; page <= 3; page++) {
			swipe(pages, pages.getWidth() - 10, 10);
			assertEquals(page, pages.getCurrentItem());
		}
		assertFalse(tour.findViewById(R.id.onboard_welcom_skip_button).isShown());
		TextView buy = (TextView) tour.findViewById(R.id.onboard_login_button);
		assertEquals("Buy", buy.getText().toString());
		buy.performClick();
		// Buy's click starts a web view, and its last loaded URL must be the shop's.
		WebViewActivity shop = build(WebViewActivity.class, shadowOf(tour).getNextStartedActivity());
		assertEquals(Utils.BUY_THE_DEVICE_URL, shadowOf((WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());
		// A page back, Skip leads to the login page.
		swipe(pages, 10, pages.getWidth() - 10);
		assertEquals(2, pages.getCurrentItem());
		assertEquals(1, page(tap(tour, R.id.onboard_welcom_skip_button)));
	}
}
