package cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A simulated camera on an account of the stand-in cloud (a plain device stand-in, not a real
 * camera): alias, display name, online state, the settings it reports in "device-info", and the
 * commands the app sent to it. It runs the single-run timers it is given (status "S": the night
 * light's schedule, the white noise sleepTimer) on its own clock, which passTime moves on.
 */
public class Camera {
	/**
	 * Status type bits as the app reads them (mobilesdk/IMUser.java); a firmware upgrade adds
	 * FW_IN_UPGRADE.
	 */
	static final int OFFLINE = 0x0001;
	static final int ONLINE = 0x0002;
	static final int FW_IN_UPGRADE = 0x080000;

	/** Night light / white noise schedule, idle until the app starts a timer. */
	private static final String SCHEDULE = "{\"type\":\"action\",\"startType\":\"time\",\"endType\":\"duration\",\"status\":\"I\",\"duration\":\"00:30:00\"}";

	/** The timers: the setting, its schedule member, and the member and value that end the run. */
	private static final String[][] TIMERS = { { "LIGHT0_S", "schedule", "program", "off" },
			{ "SPK_S", "sleepTimer", "status", "stop" } };

	private final String alias;
	private final String deviceId;
	private String displayName;
	private boolean online = true;
	private boolean upgrading = false;

	/** The "device-info" keys and values other than DEVICEID and display_name, in order. */
	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	/** Commands the app sent to this camera, oldest first. */
	private final List<String> commands = new ArrayList<String>();

	/** Live video, audio and talkback. */
	private final CameraMedia media = new CameraMedia(this);

	/** The camera's clock in ms, moved on only by passTime. */
	private long clock = 0;

	/** The running timers by setting key: their schedule JSON, and when they end on the clock. */
	private final Map<String, String> timerSchedules = new HashMap<String, String>();
	private final Map<String, Long> timerEnds = new HashMap<String, Long>();

	Camera(String alias, String deviceId, String displayName) {
		this.alias = alias;
		this.deviceId = deviceId;
		this.displayName = displayName;

		settings.put("CAM", "Renriza:BabyCam");
		settings.put("MODEL", "BabyCam");
		settings.put("PARTNER", "renriza");
		settings.put("CURVER", "1.2.3");
		settings.put("UP", "");
		settings.put("MAC", "02:00:00:00:00:" + deviceId.substring(deviceId.length() - 2));
		settings.put("LIP", "127.0.0.1");
		settings.put("GIP", "127.0.0.1");
		settings.put("APSSID", "HomeWifi");
		settings.put("WIFI_STRENGTH", "80");
		settings.put("TZ", "America/New_York");
		settings.put("SIZE", "640x480:0");
		settings.put("FPS", "1:15:10");
		settings.put("QTY", "1:5:3");
		settings.put("RTP", "0");
		settings.put("RTE", "0:180");
		settings.put("ROTATE", "0");
		settings.put("IRE", "1");
		settings.put("LED_IR", "2");
		settings.put("PTZ", "0");
		settings.put("MD_SENS", "3");
		settings.put("MD_ENABLED", "Y");
		settings.put("NOTIFY_EMAIL", "N");
		settings.put("NOTIFY_PHONE", "Y");
		settings.put("MIC_C", "{\"events\":true,\"eventSensMin\":1,\"eventSensMax\":5}");
		settings.put("MIC_S", "{\"enabled\":true,\"events\":true,\"eventSens\":3}");
		settings.put("SPK_C", "{\"talkback\":true,\"volMin\":0,\"volMax\":10,\"playback\":true,"
				+ "\"playbackTrackList\":[{\"id\":\"noise01\",\"descr\":\"Fan Noise\",\"type\":\"noise\",\"lengthSec\":35,\"folder\":\"sd\"}]}");
		settings.put("SPK_S", "{\"volume\":5,\"track\":\"noise01\",\"status\":\"stop\",\"sleepTimer\":" + SCHEDULE + "}");
		settings.put("NLIGHTAVAIL", "Y");
		settings.put("NLIGHT", "N");
		settings.put("LIGHT0_C", "{\"type\":\"nightlight\",\"intensityMin\":1,\"intensityMax\":10}");
		settings.put("LIGHT0_S", "{\"switchState\":\"program\",\"program\":\"off\",\"intensity\":5,"
				+ "\"presetLevelList\":[3,6,10],\"preset\":1,\"schedule\":" + SCHEDULE + "}");
	}

	public String getAlias() {
		return alias;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public synchronized String getDisplayName() {
		return displayName;
	}

	synchronized void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public synchronized boolean isOnline() {
		return online;
	}

	synchronized void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * @return the status type bits sent in "status|alias|type" and in the self-list.
	 */
	public synchronized int getStatusType() {
		return (online ? ONLINE : OFFLINE) | (upgrading ? FW_IN_UPGRADE : 0);
	}

	/**
	 * Set one reported setting (a device-info key other than DEVICEID and display_name).
	 */
	synchronized void set(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * Make this a camera with two views, the whole picture (cam 1) and a region of interest
	 * (cam 2), each panned, tilted and zoomed in steps (VMODES=), showing cam 1 (VSTATE=).
	 */
	synchronized void addTwoViews() {
		String mode = "\"cropPtzStepRel\"";
		settings.put("VMODES", "{\"viewportModeList\":[\"singleCam\"],\"cams\":2,\"camModeList\":[[" + mode + "],[" + mode
				+ "]],\"camModeDefinitionList\":[{\"name\":" + mode + ",\"type\":" + mode
				+ ",\"pMin\":-5,\"pMax\":5,\"tMin\":-5,\"tMax\":5,\"zMin\":0,\"zMax\":3,\"fov\":0}]}");
		String state = "{\"mode\":" + mode + ",\"p\":0,\"t\":0,\"z\":0}";
		settings.put("VSTATE", "{\"mode\":\"singleCam\",\"cam\":1,\"camStateList\":[" + state + "," + state + "]}");
	}

	/**
	 * Start each timer whose schedule is now a single run ("S") from now for its duration
	 * "HH:MM:SS", unless that same schedule already runs; forget those that are not.
	 */
	synchronized void startTimers() {
		for (String[] timer : TIMERS) {
			JsonObject schedule = new JsonParser().parse(settings.get(timer[0])).getAsJsonObject().getAsJsonObject(timer[1]);
			if (schedule == null || !schedule.has("status") || !"S".equals(schedule.get("status").getAsString())) {
				timerSchedules.remove(timer[0]);
				timerEnds.remove(timer[0]);
			} else if (!schedule.toString().equals(timerSchedules.get(timer[0]))) {
				String[] hms = schedule.get("duration").getAsString().split(":");
				long seconds = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
				timerSchedules.put(timer[0], schedule.toString());
				timerEnds.put(timer[0], clock + seconds * 1000);
			}
		}
	}

	/**
	 * Move the camera's clock on. A timer that runs out ends its run: the night light's program
	 * goes off, or the white noise stops, and the schedule goes back to idle ("I").
	 *
	 * @return whether a timer ended, so the settings changed.
	 */
	synchronized boolean passTime(long ms) {
		clock += ms;
		boolean ended = false;
		for (String[] timer : TIMERS) {
			Long end = timerEnds.get(timer[0]);
			if (end != null && end <= clock) {
				JsonObject setting = new JsonParser().parse(settings.get(timer[0])).getAsJsonObject();
				setting.addProperty(timer[2], timer[3]);
				setting.getAsJsonObject(timer[1]).addProperty("status", "I");
				settings.put(timer[0], setting.toString());
				timerSchedules.remove(timer[0]);
				timerEnds.remove(timer[0]);
				ended = true;
			}
		}
		return ended;
	}

	/**
	 * Start a firmware upgrade: the camera goes off line while it installs.
	 */
	synchronized void startUpgrade() {
		upgrading = true;
		online = false;
	}

	/**
	 * End the firmware upgrade: back on line with the offered version (UP=), or the next one
	 * when none was offered, and no update left.
	 */
	synchronized void finishUpgrade() {
		String version = settings.get("UP");
		if (version.length() == 0) {
			String current = settings.get("CURVER");
			int dot = current.lastIndexOf('.');
			version = current.substring(0, dot + 1) + (Integer.parseInt(current.substring(dot + 1)) + 1);
		}
		settings.put("CURVER", version);
		settings.put("UP", "");
		upgrading = false;
		online = true;
	}

	/**
	 * @return a copy of the reported settings (device-info keys without DEVICEID and display_name).
	 */
	public synchronized Map<String, String> getSettings() {
		return new LinkedHashMap<String, String>(settings);
	}

	/**
	 * @return the "KEY=v+KEY=v..." string sent in "device-info|alias|...".
	 */
	public synchronized String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("DEVICEID=").append(deviceId);
		sb.append("+display_name=").append(encode(displayName));
		for (Map.Entry<String, String> e : settings.entrySet()) {
			sb.append('+').append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	synchronized void received(String cmd) {
		commands.add(cmd);
	}

	/**
	 * @return a copy of the commands the app sent to this camera, oldest first.
	 */
	public synchronized List<String> getCommands() {
		return new ArrayList<String>(commands);
	}

	/**
	 * @return the camera's live video, audio and talkback.
	 */
	public CameraMedia getMedia() {
		return media;
	}

	/**
	 * URL-encode as UTF-8 with spaces as %20, since '+' separates device-info keys.
	 */
	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
