package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new camera in access-point mode (not a real camera): the setup server the app reaches at the
 * camera's address (seedonkandroid/model/API.java, preference settings_camera_host), served by the stand-in
 * cloud under {@value #PATH} on its own port. It plays one camera at a time; once an owner account
 * is created or logged in on it, it joins that account in the cloud and the next camera takes its
 * place.
 * <p>
 * Bodies are JSON; the request names are those of the app's Setup (cameraName, description, ssid,
 * password, securityProtocol, userName, email) and WepSetup (ssid, password, securityProtocol,
 * wepOpen). Every answer but info and visibleWifi is a CameraResponse {statusCode, success,
 * errors:[{cmd, field, errorCode}]}: 200 with success true, or 400 with success false and one
 * error whose errorCode is one that seedonkandroid/util/Utils.generateCamErrorMsg knows.
 * <ul>
 * <li>GET check: success.</li>
 * <li>GET info: {deviceModel, systemModel, partnerId, serverDomain}.</li>
 * <li>GET device/visibleWifi: {current:"", list:[{ssid, strength, secure, securityProtocol}]}, the
 * networks of {@link #NETWORKS} (HomeWifi seen twice, as a scan of two access points would).</li>
 * <li>PUT device/settings {cameraName, description}: the camera's name; an empty one is
 * usernameEmpty.</li>
 * <li>PUT device/wifi {ssid, password, securityProtocol[, wepOpen]}: the network the camera is to
 * join. A network it does not see is connectionError; a secured one with another password, or a
 * WEP one sent without securityProtocol WEP, is incorrectPassword.</li>
 * <li>POST owner/do/signup {userName, password, email}: a new cloud account (with the cloud's two
 * usual cameras) that this camera joins; usernameEmpty, passwordEmpty, existingAccount.</li>
 * <li>POST owner/do/login {userName, password}: the camera joins this account; usernameEmpty,
 * passwordEmpty, loginFailed for an unknown user or a wrong password.</li>
 * <li>Either owner step before a name and a Wi-Fi network were given: cameraRegisterFailed.</li>
 * </ul>
 * Joining adds a camera "USER-camN" (N its place on the account), online, named as set and on the
 * network given, and queues "add-device|USER|ALIAS|type|name", its "status" and "device-info" for
 * the owner's app, which a signed-in app gets at its next refresh_wait; otherwise the camera is in
 * the self-list of the next sign-in.
 */
class SetupServer implements HttpHandler {
	static final String PATH = "/setup/";

	/**
	 * The networks the camera sees: ssid, strength (1 weakest to 5 strongest, the scale of the
	 * app's signal icons), security protocol, password ("" when open).
	 */
	static final String[][] NETWORKS = { { "HomeWifi", "4", "WPA2", "homewifi1" },
			{ "HomeWifi", "2", "WPA2", "homewifi1" }, { "OldRouter", "3", "WEP", "1234567890" },
			{ "GuestOpen", "2", "NONE", "" } };

	private final StandInCloud cloud;

	/** Device ids of the cameras set up here, apart from the cloud's own. */
	private final AtomicInteger nextDeviceId = new AtomicInteger(900001);

	/** What the camera in access-point mode was given so far, null until given. */
	private String cameraName;
	private String ssid;

	SetupServer(StandInCloud cloud) {
		this.cloud = cloud;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			JsonObject reply;
			try {
				String path = exchange.getRequestURI().getPath().substring(PATH.length());
				reply = answer(exchange.getRequestMethod() + " " + path, RestApi.readBody(exchange.getRequestBody()));
			} catch (JsonParseException e) {
				reply = failure("request", "body", "");
			}
			RestApi.sendJson(exchange, reply.has("statusCode") ? reply.get("statusCode").getAsInt() : 200, reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private synchronized JsonObject answer(String request, JsonObject body) {
		if (request.equals("GET check")) {
			return success();
		} else if (request.equals("GET info")) {
			JsonObject info = new JsonObject();
			info.addProperty("deviceModel", "BabyCam");
			info.addProperty("systemModel", "Renriza:BabyCam");
			info.addProperty("partnerId", "renriza");
			info.addProperty("serverDomain", "127.0.0.1");
			return info;
		} else if (request.equals("GET device/visibleWifi")) {
			JsonArray list = new JsonArray();
			for (String[] network : NETWORKS) {
				JsonObject wifi = new JsonObject();
				wifi.addProperty("ssid", network[0]);
				wifi.addProperty("strength", Integer.parseInt(network[1]));
				wifi.addProperty("secure", !network[2].equals("NONE"));
				wifi.addProperty("securityProtocol", network[2]);
				list.add(wifi);
			}
			JsonObject wifiList = new JsonObject();
			wifiList.addProperty("current", "");
			wifiList.add("list", list);
			return wifiList;
		} else if (request.equals("PUT device/settings")) {
			if (isEmpty(RestApi.text(body, "cameraName"))) {
				return failure("settings", "cameraName", "usernameEmpty");
			}
			cameraName = RestApi.text(body, "cameraName");
			return success();
		} else if (request.equals("PUT device/wifi")) {
			return wifi(body);
		} else if (request.equals("POST owner/do/signup") || request.equals("POST owner/do/login")) {
			return owner(request.endsWith("signup"), body);
		}
		JsonObject notFound = failure(request, "", "");
		notFound.addProperty("statusCode", 404);
		return notFound;
	}

	private JsonObject wifi(JsonObject body) {
		String name = RestApi.text(body, "ssid");
		for (String[] network : NETWORKS) {
			if (network[0].equals(name)) {
				boolean wep = network[2].equals("WEP");
				if (!network[2].equals("NONE") && (!network[3].equals(RestApi.text(body, "password"))
						|| wep != "WEP".equals(RestApi.text(body, "securityProtocol")))) {
					return failure("wifi", "password", "incorrectPassword");
				}
				ssid = name;
				return success();
			}
		}
		return failure("wifi", "ssid", "connectionError");
	}

	private JsonObject owner(boolean signup, JsonObject body) {
		String cmd = signup ? "signup" : "login";
		String user = RestApi.text(body, "userName");
		String password = RestApi.text(body, "password");
		if (isEmpty(user)) {
			return failure(cmd, "userName", "usernameEmpty");
		} else if (isEmpty(password)) {
			return failure(cmd, "password", "passwordEmpty");
		} else if (cameraName == null || ssid == null) {
			return failure(cmd, "", "cameraRegisterFailed");
		}
		Account account;
		if (signup) {
			account = cloud.addAccount(user, password, RestApi.text(body, "email"));
			if (account == null) {
				return failure(cmd, "userName", "existingAccount");
			}
		} else {
			account = cloud.getAccount(user);
			if (account == null || !account.getPassword().equals(password)) {
				return failure(cmd, "password", "loginFailed");
			}
		}
		join(account);
		return success();
	}

	/**
	 * The camera leaves access-point mode and joins the account; the next camera takes its place.
	 */
	private void join(Account account) {
		String alias = account.getUser() + "-cam" + (account.getCameras().size() + 1);
		Camera camera = new Camera(alias, Integer.toString(nextDeviceId.getAndIncrement()), cameraName);
		camera.set("APSSID", ssid);
		account.addCamera(camera);
		cloud.push(account.getUser(), "add-device|" + account.getUser() + "|" + alias + "|" + camera.getStatusType()
				+ "|" + cameraName);
		cloud.push(account.getUser(), "status|" + alias + "|" + camera.getStatusType());
		cloud.push(account.getUser(), "device-info|" + alias + "|" + camera.getDeviceInfo());
		cameraName = null;
		ssid = null;
	}

	private static JsonObject success() {
		JsonObject reply = new JsonObject();
		reply.addProperty("statusCode", 200);
		reply.addProperty("success", true);
		reply.add("errors", new JsonArray());
		return reply;
	}

	private static JsonObject failure(String cmd, String field, String errorCode) {
		JsonObject error = new JsonObject();
		error.addProperty("cmd", cmd);
		error.addProperty("field", field);
		error.addProperty("errorCode", errorCode);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject reply = new JsonObject();
		reply.addProperty("statusCode", 400);
		reply.addProperty("success", false);
		reply.add("errors", errors);
		return reply;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
