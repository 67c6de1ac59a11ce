package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renriza.seedonkandroid.activity.AccountActivity;
import com.renriza.testing.CloudTest;
import com.renriza.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in cloud runs, Android creates TendApplication, then the launcher
 * AccountActivity; nobody is signed in, so the login page shows. Prints the screen and saves it as
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends CloudTest {

	@Test
	public void launcherShowsTheLoginPage() throws Exception {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().visible().get();
		assertTrue(activity.getApplication() instanceof TendApplication);
		View login = activity.findViewById(R.id.login_button);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertTrue(activity.findViewById(R.id.login_username_edit).isShown());
		assertTrue(activity.findViewById(R.id.login_password_edit).isShown());
		System.out.println("Screen shown: " + activity.getClass().getSimpleName() + " (login page), saved as "
				+ Screens.save(activity, "start") + "; stand-in cloud on 127.0.0.1:" + cloud.getPort());
	}
}
