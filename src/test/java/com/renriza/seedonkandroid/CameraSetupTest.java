package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.seedonkandroid.activity.AccountActivity;
import com.renriza.seedonkandroid.activity.AccountSettingsActivity;
import com.renriza.seedonkandroid.activity.CameraSetupActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.activity.SetUpCameraActivity;
import com.renriza.seedonkandroid.model.AccountSettingsModel;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.model.WirelessNetworkModel;
import com.renriza.testing.AppTest;
import com.renriza.testing.Screens;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import cloud.Camera;

/**
 * Setting up a new camera over its Wi-Fi access point, run from the start as a user does it:
 * the camera in access-point mode is the stand-in cloud's setup server, reached through the
 * preference settings_camera_host, and the phone is on its network when its Wi-Fi gateway is that
 * host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSetupTest extends AppTest {

	/** Wi-Fi gateways as DhcpInfo holds them (first byte lowest): 192.168.1.1 and 127.0.0.1. */
	private static final int HOME_GATEWAY = 192 | 168 << 8 | 1 << 16 | 1 << 24;
	private static final int CAMERA_GATEWAY = 127 | 1 << 24;

	@Before
	public void pointAppAtCamera() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("settings_camera_host", "127.0.0.1:" + cloud.getPort()).commit();
		joinWifi(HOME_GATEWAY);
	}

	/** The phone joins a Wi-Fi network with this gateway, and Android tells the apps. */
	private void joinWifi(int gateway) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = gateway;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** The view with this id in the set-up step shown under this tag, once it shows. */
	private static View step(final Activity activity, final String tag, final int id) throws Exception {
		final View[] view = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
				if (fragment != null && fragment.isResumed() && fragment.getView() != null)
					view[0] = fragment.getView().findViewById(id);
				return view[0] != null;
			}
		});
		return view[0];
	}

	private static void type(View edit, String text) {
		((EditText) edit).setText(text);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Names the camera, then taps the network in the list the camera sees and Next. */
	private static void nameCameraAndPickNetwork(SetUpCameraActivity setUp, String name, String ssid) throws Exception {
		type(setUp.findViewById(R.id.onboard_network_password_text), name);
		setUp.findViewById(R.id.onboard_name_your_camera_next_button).performClick();
		final ListView list = (ListView) step(setUp, "OnboardWirelessFragmentName", R.id.onboard_wireless_network_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;	// HomeWifi is seen twice
			}
		});
		ListAdapter networks = list.getAdapter();
		for (int i = 0; i < networks.getCount(); i++) {
			if (((WirelessNetworkModel) networks.getItem(i)).getNetworkSsid().equals(ssid)) {
				list.performItemClick(networks.getView(i, null, list), i, networks.getItemId(i));
			}
		}
	}

	/** The owner account step: the pager of create-account (0) and existing-account (1). */
	private static View ownerPage(SetUpCameraActivity setUp, int id) throws Exception {
		return step(setUp, FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name(), id);
	}

	/**
	 * Congratulation, Continue, then Done: Home in a new task. The app signed out on the camera's
	 * network, and Home needs a session: the user signs in again to see the cameras.
	 */
	private static void finishSetUp(SetUpCameraActivity setUp) throws Exception {
		assertEquals("Congratulations!", text(step(setUp, "OnboardCongratulationFragment", R.id.onboard_congratulation_title)));
		setUp.findViewById(R.id.onboard_congratulation_continue_button).performClick();
		step(setUp, "OnboardConnectCameraFragment", R.id.onboard_connect_camera_done_button).performClick();
		Intent home = shadowOf(setUp).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
	}

	/** Signs in from the start and returns Home once it shows a camera of this name. */
	private HomeActivity signInAndFindCamera(String name, String password, final String cameraName) throws Exception {
		AccountActivity account = launch();
		typeLogin(account, name, password);
		final HomeActivity home = build(HomeActivity.class, waitForStarted(account, HomeActivity.class));
		final ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (cameraName.equals(text(pager.getChildAt(i).findViewById(R.id.camera_view_textview))))
						return true;
				}
				return false;
			}
		});
		return home;
	}

	@Test
	public void setUpANewCameraFromTheLoginPage() throws Exception {
		AccountActivity account = launch();
		account.findViewById(R.id.set_up_your_camera_button).performClick();
		ActivityController<CameraSetupActivity> shown = Robolectric.buildActivity(CameraSetupActivity.class,
				waitForStarted(account, CameraSetupActivity.class)).setup().visible();
		// Turned, the screen is made again and still shows its one step.
		shown.recreate();
		CameraSetupActivity cameraSetup = shown.get();
		assertEquals(1, ((ViewGroup) cameraSetup.findViewById(R.id.camera_setup_container)).getChildCount());
		// A Wi-Fi change starts the wait for the camera's network; Back ends it with its dialog.
		cameraSetup.findViewById(R.id.onboard_camera_setup_next_button).performClick();
		joinWifi(HOME_GATEWAY);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		cameraSetup.findViewById(R.id.onboard_connect_camera_back_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(waiting.isShowing());
		cameraSetup.findViewById(R.id.onboard_camera_setup_next_button).performClick();
		// In the phone's Wi-Fi settings the user joins the camera's network.
		joinWifi(CAMERA_GATEWAY);
		SetUpCameraActivity setUp = build(SetUpCameraActivity.class, waitForStarted(cameraSetup, SetUpCameraActivity.class));

		nameCameraAndPickNetwork(setUp, "Crib Cam", "HomeWifi");
		System.out.println("Saved " + Screens.save(setUp, "camera_setup_networks"));
		step(setUp, "OnboardWirelessFragmentName", R.id.onboard_wireless_network_button_get_started).performClick();
		type(step(setUp, "OnboardPasswordFragmentName", R.id.onboard_network_password_text), "homewifi1");
		setUp.findViewById(R.id.onboard_network_password_join_view).performClick();

		type(ownerPage(setUp, R.id.account_username_edit), "newparent");
		type(ownerPage(setUp, R.id.account_email_edit), "newparent@mail.example");
		type(ownerPage(setUp, R.id.account_password_edit), "secret9");
		type(ownerPage(setUp, R.id.account_confm_pwd_edit), "secret9");
		ownerPage(setUp, R.id.account_signup_btn).performClick();
		finishSetUp(setUp);

		// The camera joined the new owner's account on the home network.
		Camera camera = cloud.getCamera("newparent", "newparent-cam3");
		assertEquals("Crib Cam", camera.getDisplayName());
		assertEquals("HomeWifi", camera.getSettings().get("APSSID"));
		// Back on the home Wi-Fi, the owner signs in and Home lists the new camera.
		joinWifi(HOME_GATEWAY);
		signInAndFindCamera("newparent", "secret9", "Crib Cam");
	}

	@Test
	public void addANewCameraFromAccountSettings() throws Exception {
		HomeActivity home = signInToHome();
		home.getActionBar().getCustomView().findViewById(R.id.app_settings_textview).performClick();
		AccountSettingsActivity settings = build(AccountSettingsActivity.class, waitForStarted(home, AccountSettingsActivity.class));
		ListView rows = (ListView) settings.findViewById(R.id.account_settings_list);
		int add = rows.getAdapter().getCount() - 1;
		assertEquals(AccountSettingsModel.Type.ADD_CAMERA_ITEM, ((AccountSettingsModel) rows.getAdapter().getItem(add)).getType());
		rows.performItemClick(rows.getAdapter().getView(add, null, rows), add, add);
		CameraSetupActivity cameraSetup = build(CameraSetupActivity.class, waitForStarted(settings, CameraSetupActivity.class));
		cameraSetup.findViewById(R.id.onboard_camera_setup_next_button).performClick();
		joinWifi(CAMERA_GATEWAY);
		SetUpCameraActivity setUp = build(SetUpCameraActivity.class, waitForStarted(cameraSetup, SetUpCameraActivity.class));
		// Off the internet on the camera's network, the app signed the user out.
		assertFalse(cloud.getAccount(user).isSignedIn());

		// A WEP network: Open or Shared is chosen with it.
		nameCameraAndPickNetwork(setUp, "Night Cam", "OldRouter");
		step(setUp, "OnboardWirelessFragmentName", R.id.open_encryption_check_box).performClick();
		setUp.findViewById(R.id.onboard_wireless_network_button_get_started).performClick();
		type(step(setUp, "OnboardPasswordFragmentName", R.id.onboard_network_password_text), "1234567890");
		setUp.findViewById(R.id.onboard_network_password_join_view).performClick();

		// The user's existing account: "log in" leads to the second page.
		ownerPage(setUp, R.id.account_login_text).performClick();
		type(ownerPage(setUp, R.id.onboard_username_edit), user);
		type(ownerPage(setUp, R.id.onboard_password_edit), password);
		ownerPage(setUp, R.id.onboard_continue_btn).performClick();
		finishSetUp(setUp);

		assertEquals("Night Cam", cloud.getCamera(user, user + "-cam3").getDisplayName());
		assertEquals("OldRouter", cloud.getCamera(user, user + "-cam3").getSettings().get("APSSID"));
		joinWifi(HOME_GATEWAY);
		signInAndFindCamera(user, password, "Night Cam");
	}

	@Test
	public void theCameraRefusesWhatItCannotUseAndTheAppSaysWhy() throws Exception {
		// Already on the camera's network, "set up your camera" goes straight to naming it; a
		// camera that answers its check with an error and no body is said to have failed it.
		joinWifi(CAMERA_GATEWAY);
		AccountActivity account = launch();
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		busy.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("settings_camera_host", "127.0.0.1:" + busy.getAddress().getPort()).commit();
		account.findViewById(R.id.set_up_your_camera_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.camera_wifi_failed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		busy.stop(0);
		pointAppAtCamera();
		joinWifi(CAMERA_GATEWAY);
		account.findViewById(R.id.set_up_your_camera_button).performClick();
		SetUpCameraActivity setUp = build(SetUpCameraActivity.class, waitForStarted(account, SetUpCameraActivity.class));
		setUp.findViewById(R.id.onboard_name_your_camera_next_button).performClick();
		assertTrue(setUp.findViewById(R.id.password_validation_text).isShown());

		// A wrong Wi-Fi password: the camera's answer shows, and the right one moves on.
		nameCameraAndPickNetwork(setUp, "Porch Cam", "HomeWifi");
		setUp.findViewById(R.id.onboard_wireless_network_button_get_started).performClick();
		type(step(setUp, "OnboardPasswordFragmentName", R.id.onboard_network_password_text), "wrongpass");
		setUp.findViewById(R.id.onboard_network_password_join_view).performClick();
		shows(step(setUp, "OnboardPasswordFragmentName", R.id.password_validation_text), "The Wi-Fi password is incorrect.");
		type(step(setUp, "OnboardPasswordFragmentName", R.id.onboard_network_password_text), "homewifi1");
		setUp.findViewById(R.id.onboard_network_password_join_view).performClick();

		// A taken user name, and an existing account with a wrong password, are refused.
		type(ownerPage(setUp, R.id.account_username_edit), user);
		type(ownerPage(setUp, R.id.account_email_edit), "other@mail.example");
		type(ownerPage(setUp, R.id.account_password_edit), "secret9");
		type(ownerPage(setUp, R.id.account_confm_pwd_edit), "secret9");
		ownerPage(setUp, R.id.account_signup_btn).performClick();
		shows(ownerPage(setUp, R.id.account_validation_text), "An account with this username already exists.");
		ownerPage(setUp, R.id.account_login_text).performClick();
		type(ownerPage(setUp, R.id.onboard_username_edit), user);
		type(ownerPage(setUp, R.id.onboard_password_edit), "wrong99");
		ownerPage(setUp, R.id.onboard_continue_btn).performClick();
		shows(ownerPage(setUp, R.id.onboard_validation_text), "The camera could not log in with this account.");
		assertEquals(2, cloud.getAccount(user).getCameras().size());
		assertEquals(password, cloud.getAccount(user).getPassword());
	}

	/** Waits until the view shows this text. */
	private static void shows(final View view, final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.isShown() && message.equals(text(view));
			}
		});
	}
}
