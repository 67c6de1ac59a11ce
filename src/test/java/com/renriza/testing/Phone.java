package com.renriza.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * What Robolectric's phone leaves silent: a media scanner that answers, a microphone that hears a
 * tone; and the machine's tools (Debian's ffmpeg) to read back what the app wrote.
 */
public class Phone {

	/** The system's media scanner: scans at once and tells the caller, as Android does when done. */
	@Implements(MediaScannerConnection.class)
	public static class ShadowScanner {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			for (String path : paths)
				callback.onScanCompleted(path, Uri.fromFile(new File(path)));
		}
	}

	/** The microphone hears a tone: 16-bit PCM at 8 kHz, in real time. */
	public static void hearTone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				for (int i = 0; i + 1 < len; i += 2) {
					short s = (short) (4000 * Math.sin(i * Math.PI / 16));
					buf[off + i] = (byte) s;
					buf[off + i + 1] = (byte) (s >> 8);
				}
				try {
					Thread.sleep(len * 1000L / 16000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return len;
			}
		});
	}

	/** Runs a command of this machine and returns what it printed. */
	public static byte[] run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[65536];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		assertEquals(0, p.waitFor());
		return out.toByteArray();
	}
}
