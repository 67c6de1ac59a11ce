package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The push side of the stand-in cloud: the push-registration URL that the login reply names
 * (pushNotificationRegistrationURLString), and the push messages the cloud sends to a user's
 * phones.
 * <ul>
 * <li>GET {@value #PATH}?task=register&amp;deviceuid=D&amp;devicetoken=T&amp;seedonk_user=U&amp;...:
 * the phone D (T when it names none), with push token T, now belongs to user U alone (the other
 * parameters are not used); 200 "OK", 400 without a token or user.</li>
 * </ul>
 * How a message reaches the phone: send(user, message) keeps it for each token the user
 * registered, as the push service holds a message for a device. Whoever plays the push service's
 * delivery (a test, as GcmReceiver does on a phone) takes them with take(token) and starts the
 * app's GcmListenerService with the intent com.google.android.c2dm.intent.RECEIVE whose extras
 * are "from" (the sender) and "message" (the text).
 */
public class PushApi implements HttpHandler {
	static final String PATH = "/push/register";

	/** Each phone's latest registration, {user, push token}, by phone, oldest first. */
	private final Map<String, String[]> phones = new LinkedHashMap<String, String[]>();

	/** Messages waiting for delivery, by push token. */
	private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = RestApi.query(exchange.getRequestURI().getRawQuery());
			String token = query.get("devicetoken");
			String user = query.get("seedonk_user");
			int code = 400;
			String phone = query.get("deviceuid");
			if (token != null && token.length() > 0 && user != null && user.length() > 0) {
				register(phone == null || phone.isEmpty() ? token : phone, user, token);
				code = 200;
			}
			byte[] body = (code == 200 ? "OK" : "token and user needed").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		} finally {
			exchange.close();
		}
	}

	private synchronized void register(String phone, String user, String token) {
		phones.remove(phone);
		phones.put(phone, new String[] { user, token });
	}

	/**
	 * @return the push tokens of the phones whose latest registration is the user's, oldest first.
	 */
	public synchronized List<String> getTokens(String user) {
		List<String> list = new ArrayList<String>();
		for (String[] registration : phones.values()) {
			if (registration[0].equals(user) && !list.contains(registration[1])) {
				list.add(registration[1]);
			}
		}
		return list;
	}

	/**
	 * Push a message to every phone the user registered.
	 */
	public synchronized void send(String user, String message) {
		for (String token : getTokens(user)) {
			List<String> list = waiting.get(token);
			if (list == null) {
				list = new ArrayList<String>();
				waiting.put(token, list);
			}
			list.add(message);
		}
	}

	/**
	 * @return the messages waiting for the phone with this token, oldest first; they are handed
	 *         out once.
	 */
	public synchronized List<String> take(String token) {
		List<String> list = waiting.remove(token);
		return list == null ? new ArrayList<String>() : list;
	}
}
