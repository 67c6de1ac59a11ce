package cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in cloud (not the real service): one small program on the JDK's HTTP server,
 * listening on 127.0.0.1 only, used by the tests (in-process, on a free port) and by the start
 * command (main). It keeps accounts and their simulated cameras in memory.
 * <p>
 * Served: the IM hub at {@value ImHub#PATH} (see ImHub for the wire format, shared with the
 * stand-in client stubs/cxs) with the simulated cameras' media relay (see CameraMedia), the REST
 * API at {@value RestApi#PATH} (see RestApi), the push registration at {@value PushApi#PATH} (see
 * PushApi, also for how a push message reaches the phone) and a new camera's setup server in
 * access-point mode at {@value SetupServer#PATH} (see SetupServer).
 * <p>
 * The hub's login reply gives the app:
 * <ul>
 * <li>self-list: one entry per camera, "alias,displayName,type" joined by ';', where displayName
 * is URL-encoded (UTF-8, spaces as %20) and type is the status bits (2 online, 1 offline), e.g.
 * "anna-cam1,Nursery%20Cam,2;anna-cam2,Playroom%20Cam,2".</li>
 * <li>buddy-list and msg-list empty, renriza-login the user name (so the user's alias is the user
 * name), global-ip 127.0.0.1, user-type 0 (not premium), u_s 0 (or the account's client status),
 * sid a random hex id.</li>
 * <li>restAPIBaseUrlString http://127.0.0.1:PORT/rest/ and every other *URLString key that
 * im/ServerManager reads, pointing at this server with the {{...}} placeholders of its defaults.</li>
 * </ul>
 * A wrong password gets NAK with ERROR_CODE 2, an unknown user ERROR_CODE 1. Right after a login
 * the hub queues, for each camera, "status|alias|type" and "device-info|alias|KEY=v+...". A login
 * ends the account's earlier session, whose next refresh_wait is answered "kick-out|server|".
 */
public class StandInCloud {
	private final HttpServer server;
	private final ExecutorService executor;
	private final ImHub hub;
	private final PushApi push = new PushApi();

	/** Accounts by user name. */
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	private final AtomicInteger nextDeviceId = new AtomicInteger(100001);

	private StandInCloud(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		// Long polls hold a thread each, so requests are not served one at a time.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		hub = new ImHub(this);
		server.createContext(ImHub.PATH, hub);
		server.createContext(RestApi.PATH, new RestApi(this));
		server.createContext(PushApi.PATH, push);
		server.createContext(SetupServer.PATH, new SetupServer(this));
	}

	/**
	 * Start the stand-in cloud on 127.0.0.1.
	 *
	 * @param port
	 *            port to listen on, 0 for a free one.
	 */
	public static StandInCloud start(int port) throws IOException {
		StandInCloud cloud = new StandInCloud(port);
		cloud.server.start();
		return cloud;
	}

	/**
	 * @return the push registrations and the push messages waiting for delivery (see PushApi).
	 */
	public PushApi getPush() {
		return push;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		stopMedia();
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Stop the media every simulated camera pushes.
	 */
	private void stopMedia() {
		for (Account account : accounts.values()) {
			for (Camera camera : account.getCameras()) {
				camera.getMedia().stop();
			}
		}
	}

	/**
	 * Add an account with two simulated cameras, online: "USER-cam1" (Nursery Cam, one fixed
	 * view) and "USER-cam2" (Playroom Cam, two views panned, tilted and zoomed by the camera).
	 *
	 * @return the new account, or null if the user name is taken.
	 */
	public Account addAccount(String user, String password, String email) {
		List<Camera> cameras = new ArrayList<Camera>();
		cameras.add(new Camera(user + "-cam1", Integer.toString(nextDeviceId.getAndIncrement()), "Nursery Cam"));
		Camera playroom = new Camera(user + "-cam2", Integer.toString(nextDeviceId.getAndIncrement()), "Playroom Cam");
		playroom.addTwoViews();
		cameras.add(playroom);
		Account account = new Account(user, password, email, cameras);
		return accounts.putIfAbsent(user, account) == null ? account : null;
	}

	/**
	 * @return the account of this user, or null.
	 */
	public Account getAccount(String user) {
		return user == null ? null : accounts.get(user);
	}

	/**
	 * @return every account, for lookups by session id or email.
	 */
	Collection<Account> getAccounts() {
		return accounts.values();
	}

	/**
	 * @return the camera with this alias on the user's account, or null.
	 */
	public Camera getCamera(String user, String alias) {
		Account account = getAccount(user);
		return account == null ? null : account.getCamera(alias);
	}

	/**
	 * Queue an IM command for the user's app, e.g. "kick-out|server|". The next (or the held)
	 * refresh_wait hands it out. Commands queued while signed out are dropped at the next login.
	 */
	public void push(String user, String cmd) {
		Account account = getAccount(user);
		if (account != null) {
			account.queue(cmd);
		}
	}

	/**
	 * Turn a camera on or off line and queue "status|alias|type" for the user's app.
	 */
	public void setCameraOnline(String user, String alias, boolean online) {
		Camera camera = getCamera(user, alias);
		if (camera != null) {
			camera.setOnline(online);
			push(user, "status|" + alias + "|" + camera.getStatusType());
		}
	}

	/**
	 * Offer a camera a newer firmware version (UP=) and queue its "device-info" for the user's app.
	 */
	public void setFirmwareUpdate(String user, String alias, String version) {
		Camera camera = getCamera(user, alias);
		if (camera != null) {
			camera.set("UP", version);
			push(user, "device-info|" + alias + "|" + camera.getDeviceInfo());
		}
	}

	/**
	 * Record a camera's loud-noise alert for the user, as GET events lists the cameras' events: an
	 * AUDIO_DATAONLY event with srcType "cam" and srcId the camera's alias.
	 *
	 * @param startTime
	 *            when the noise was heard, ISO 8601 UTC (yyyy-MM-ddTHH:mm:ssZ).
	 */
	public void addNoiseEvent(String user, String alias, String startTime) {
		Account account = getAccount(user);
		if (account != null) {
			JsonObject event = new JsonObject();
			event.addProperty("type", "AUDIO_DATAONLY");
			event.addProperty("srcType", "cam");
			event.addProperty("srcId", alias);
			event.addProperty("startTime", startTime);
			account.addEvent(event);
		}
	}

	/**
	 * Let time pass on the user's cameras: a night light or white noise timer that runs out ends
	 * the light or the playback, and the camera's new "device-info" is queued for the app.
	 */
	public void passTime(String user, long ms) {
		Account account = getAccount(user);
		if (account != null) {
			for (Camera camera : account.getCameras()) {
				if (camera.passTime(ms)) {
					push(user, "device-info|" + camera.getAlias() + "|" + camera.getDeviceInfo());
				}
			}
		}
	}

	/**
	 * @return the REST base URL and the web URL templates given at login, keyed as
	 *         im/ServerManager.parseServerProperties reads them.
	 */
	Map<String, String> serverUrls() {
		String base = "http://127.0.0.1:" + getPort();
		Map<String, String> urls = new LinkedHashMap<String, String>();
		urls.put("restAPIBaseUrlString", base + "/rest/");
		urls.put("eventServerURLString", base + "/clips/auth?token={{token}}&devid={{devId}}&eventid={{eventId}}");
		urls.put("firmwareUpdateServerURLString", base + "/firmware/html?token={{token}}&lang={{lang}}&devId={{devId}}"
				+ "&curVersion={{currFirmwareVersion}}&systemModel={{systemModel}}&sid={{sid}}&partnerId={{partnerId}}");
		urls.put("legalEULAURLString", base + "/web/eula_{{lang}}.html");
		urls.put("legalTOSURLString", base + "/web/terms.html");
		urls.put("premiumServiceInfoRequestURLString", base + "/web/premium.html");
		urls.put("premiumServiceProductListURLString", base + "/premium/products?sid={{sid}}&partnerId={{partnerId}}"
				+ "&devId={{devId}}&platform={{platform}}&platformAppId={{platformAppId}}&discountCode={{discountCode}}");
		urls.put("premiumServiceRegistrationURLString", base + "/premium/order?token={{token}}&login={{username}}"
				+ "&devid={{devId}}&invoice={{transId}}&payment_status=Completed&payment_type={{planType}}");
		urls.put("userRegistrationURLString", base + "/register?cn={{username}}&login={{username}}"
				+ "&passwd={{password}}&email={{email}}");
		urls.put("forgotPasswordURLString", base + "/web/resetpasswd.html?lang={{lang}}");
		urls.put("passwordResetURLString", base + "/web/logintoresetpasswd.html?lang={{lang}}");
		urls.put("inviteFriendURLString", base + "/web/invite.html?lang={{lang}}");
		urls.put("helpURLString", base + "/web/help.html");
		urls.put("premiumMarketingURLString", base + "/web/premium_marketing_{{lang}}.html");
		urls.put("pushNotificationRegistrationURLString", base + "/push/register?task=register&appname={{appName}}"
				+ "&appversion={{appVersion}}&deviceuid={{deviceUuid}}&devicetoken={{deviceToken}}"
				+ "&devicename={{deviceName}}&devicemodel={{deviceModel}}&deviceversion={{deviceSystemVersion}}"
				+ "&pushbadge={{pushBadge}}&pushalert={{pushAlert}}&pushsound={{pushSound}}&os={{os}}"
				+ "&seedonk_user={{username}}");
		return urls;
	}

	/**
	 * Start the stand-in cloud and print its port.
	 *
	 * @param args
	 *            [port], 0 or none for a free port.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StandInCloud cloud = start(port);
		System.out.println(cloud.getPort());
	}
}
