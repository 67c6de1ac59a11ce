package cloud;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * The live media of a simulated camera (a stand-in, not a real camera), through the hub's server
 * relay (conn type 0). Commands from the app and the answers queued for its refresh_wait:
 * <ul>
 * <li>"require-video-send|me|connType|mobile|" is answered with
 * "videomid|CAM|MID|127.0.0.1:PORT|accept-video-receive|CAM", a new media id each time;
 * "start-video-receive|me|" then pushes MJPEG frames on that id if connType was 0, and
 * "stop-video-receive|me|1|" stops them. Other conn types (P2P, RTP) are answered but get no
 * media, so the app falls back to relay.</li>
 * <li>"require-audio-send|me|stamp|connType|", "start-audio-receive|me|stamp|" and
 * "stop-audio-receive|me|stamp|" do the same for audio, answered with
 * "chatmid|CAM|MID|127.0.0.1:PORT|accept-audio-receive|CAM".</li>
 * </ul>
 * Video: {@value #VIDEO_FPS} frames a second, each a JPEG (javax.imageio) of the camera's
 * resolution (its device-info SIZE) showing its name and the time, in the relay video layout
 * [5, aid, BE alias length, alias, BE data length, codec 2 (MJPEG), resolution index, fps, key
 * frame flag, LE frame length, frame]. Audio: a {@value #TONE_HZ} Hz tone, 8 kHz G.711 A-law,
 * {@value #AUDIO_MS} ms a packet, in the relay audio layout [0x0b, aid, BE name length, name,
 * BE data length, format 2 (G.711), 3 bytes, 4-byte format header, LE frame length, frame].
 * <p>
 * Pushing stops on the stop command, a new request, sign-out or sign-in and cloud stop, and skips
 * while the app leaves earlier items on the media id untaken, so nothing is made for a camera
 * nobody watches. Talkback packets the app sends on the camera's audio media id are kept.
 */
public class CameraMedia {
	/** SDNK talkback message types (byte 5 of a packet). */
	public static final int TALKBACK_START = 7;
	public static final int TALKBACK_STOP = 8;
	public static final int TALKBACK_AUDIO = 9;

	static final int VIDEO_FPS = 5;
	static final int AUDIO_MS = 160;
	static final int TONE_HZ = 440;

	private static final int CODEC_MJPEG = 2;
	private static final int FORMAT_G711 = 2;
	private static final int SAMPLE_RATE = 8000;

	/** Items the app may leave untaken on a media id before pushing pauses. */
	private static final int MAX_PENDING = 10;

	private static final AtomicInteger nextMid = new AtomicInteger(1);

	private final Camera camera;

	/** The last media ids given, the conn types asked for them, and the running pushes. */
	private String videoMid = null;
	private String audioMid = null;
	private int videoConnType = -1;
	private int audioConnType = -1;
	private Push video = null;
	private Push audio = null;

	/** Talkback packets received, oldest first. */
	private final List<byte[]> talkback = new ArrayList<byte[]>();

	CameraMedia(Camera camera) {
		this.camera = camera;
	}

	/**
	 * Handle a command the app sent to the camera; commands other than the media ones are
	 * ignored.
	 */
	synchronized void received(ImHub hub, Account account, String cmd) {
		String[] t = cmd.split("\\|");
		String alias = camera.getAlias();
		if (t[0].equals("require-video-send") && t.length > 2) {
			video = end(video);
			videoMid = "v" + nextMid.getAndIncrement();
			videoConnType = parse(t[2]);
			account.queue("videomid|" + alias + "|" + videoMid + "|" + hub.relayAddress()
					+ "|accept-video-receive|" + alias);
		} else if (t[0].equals("start-video-receive")) {
			if (video == null && videoConnType == 0) {
				video = new Push(hub, videoMid, true);
				video.start();
			}
		} else if (t[0].equals("stop-video-receive")) {
			video = end(video);
		} else if (t[0].equals("require-audio-send") && t.length > 3) {
			audio = end(audio);
			audioMid = "a" + nextMid.getAndIncrement();
			audioConnType = parse(t[3]);
			account.queue("chatmid|" + alias + "|" + audioMid + "|" + hub.relayAddress()
					+ "|accept-audio-receive|" + alias);
		} else if (t[0].equals("start-audio-receive")) {
			if (audio == null && audioConnType == 0) {
				audio = new Push(hub, audioMid, false);
				audio.start();
			}
		} else if (t[0].equals("stop-audio-receive")) {
			audio = end(audio);
		}
	}

	/**
	 * Keep a talkback packet the app sent, if it came on this camera's audio media id.
	 */
	synchronized void talkbackReceived(String mid, byte[] packet) {
		if (mid.equals(audioMid)) {
			talkback.add(packet);
		}
	}

	/**
	 * Stop pushing video and audio.
	 */
	synchronized void stop() {
		video = end(video);
		audio = end(audio);
	}

	public synchronized boolean isVideoStreaming() {
		return video != null;
	}

	public synchronized boolean isAudioStreaming() {
		return audio != null;
	}

	/**
	 * @return a copy of the talkback packets received, oldest first.
	 */
	public synchronized List<byte[]> getTalkback() {
		return new ArrayList<byte[]>(talkback);
	}

	/**
	 * @return how many talkback packets of this SDNK type were received.
	 */
	public synchronized int getTalkbackCount(int type) {
		int n = 0;
		for (byte[] p : talkback) {
			if (p.length > 5 && p[0] == 'S' && p[1] == 'D' && p[2] == 'N' && p[3] == 'K' && p[5] == type) {
				n++;
			}
		}
		return n;
	}

	private static Push end(Push push) {
		if (push != null) {
			push.running = false;
			push.interrupt();
		}
		return null;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A thread that pushes frames or audio on one media id until ended.
	 */
	private class Push extends Thread {
		private final ImHub hub;
		private final String mid;
		private final boolean isVideo;
		volatile boolean running = true;

		/** Video: the resolution index, the picture drawn; audio: the next sample. */
		private int resIndex = 0;
		private BufferedImage picture;
		private long sample = 0;

		Push(ImHub hub, String mid, boolean isVideo) {
			super((isVideo ? "CameraVideo-" : "CameraAudio-") + camera.getAlias());
			this.hub = hub;
			this.mid = mid;
			this.isVideo = isVideo;
			setDaemon(true);
			if (isVideo) {
				// SIZE=640x480:1280x720:0 lists the resolutions, then the index of the current one.
				String[] size = camera.getSettings().get("SIZE").split(":");
				resIndex = Integer.parseInt(size[size.length - 1]);
				String[] wh = size[resIndex].split("x");
				picture = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]),
						BufferedImage.TYPE_INT_RGB);
			}
		}

		@Override
		public void run() {
			long period = isVideo ? 1000 / VIDEO_FPS : AUDIO_MS;
			long next = System.currentTimeMillis();
			try {
				while (running) {
					if (hub.mediaPending(mid) < MAX_PENDING) {
						hub.queueMedia(mid, isVideo ? videoPacket() : audioPacket());
					}
					next += period;
					Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				// ended
			} catch (IOException e) {
				e.printStackTrace();
			}
			hub.dropMedia(mid);
		}

		private byte[] videoPacket() throws IOException {
			int w = picture.getWidth();
			int h = picture.getHeight();
			Graphics2D g = picture.createGraphics();
			g.setColor(new Color(0x2E4A62));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 12));
			g.drawString(camera.getDisplayName(), w / 16, h / 3);
			g.drawString(new SimpleDateFormat("HH:mm:ss.S").format(new Date()), w / 16, h / 2);
			g.dispose();

			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(jpeg);
			ImageIO.write(picture, "jpg", out);
			out.close();
			byte[] header = { CODEC_MJPEG, (byte) resIndex, VIDEO_FPS, 1 };
			return relayPacket(5, header, jpeg.toByteArray());
		}

		private byte[] audioPacket() {
			byte[] alaw = new byte[SAMPLE_RATE * AUDIO_MS / 1000];
			for (int i = 0; i < alaw.length; i++, sample++) {
				alaw[i] = linearToAlaw((int) (8000 * Math.sin(2 * Math.PI * TONE_HZ * sample / SAMPLE_RATE)));
			}
			byte[] header = { FORMAT_G711, 0, 0, 0, 0, 0, 0, 0 };
			return relayPacket(0x0b, header, alaw);
		}

		/**
		 * cmd, aid 0, BE alias length, alias, BE data length, data = header, LE frame length, frame.
		 */
		private byte[] relayPacket(int cmd, byte[] header, byte[] frame) {
			byte[] alias = camera.getAlias().getBytes(StandardCharsets.UTF_8);
			int dataLen = header.length + 4 + frame.length;
			ByteBuffer b = ByteBuffer.allocate(2 + 4 + alias.length + 4 + dataLen);
			b.put((byte) cmd).put((byte) 0).putInt(alias.length).put(alias).putInt(dataLen).put(header);
			b.order(ByteOrder.LITTLE_ENDIAN).putInt(frame.length).put(frame);
			return b.array();
		}
	}

	/**
	 * G.711 A-law of a 16-bit sample.
	 */
	static byte linearToAlaw(int pcm) {
		int mask = 0xD5;
		if (pcm < 0) {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		for (int end = 0xFF; seg < 8 && pcm > end; end = (end << 1) | 1) {
			seg++;
		}
		if (seg == 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = (seg << 4) | ((pcm >> (seg < 2 ? 4 : seg + 3)) & 0x0F);
		return (byte) (aval ^ mask);
	}
}
