package com.renriza.seedonkandroid;

import static org.junit.Assert.assertTrue;

import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest extends AppTest {

	@Test
	public void signInFromTheLoginPageOpensHome() throws Exception {
		HomeActivity home = signInToHome();
		assertTrue(cloud.getAccount(user).isSignedIn());
	}
}
