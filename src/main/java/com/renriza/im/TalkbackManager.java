package com.renriza.im;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;

/**
 * Builds the talkback start, audio and stop packets and sends them over the device's audio
 * connection. All three share one layout: an "SDNK" header, then the destination with a 16-bit
 * little-endian length. A 32-bit little-endian payload length follows, counting every byte after
 * itself up to and including the CRC32.
 */
@SuppressLint("DefaultLocale")
public class TalkbackManager
{
	int seqNo = 0;

	String destination = "";
	String timestamp = "";
	byte timestampLength;

	int startPacketLength = 0;
	int stopPacketLength = 0;
	int audioPacketLength = 0;

	private volatile boolean recording = false;

	byte[] startPacketBuffer = new byte[65536];
	byte[] stopPacketBuffer = new byte[65536];
	byte[] audioPacketBuffer = new byte[65536];

	public TalkbackManager(String str_dest)
	{
		destination = str_dest;
		// Taken once, so the start, audio and stop packets of this manager all carry the same
		// timestamp.
		timestamp = String.valueOf(System.currentTimeMillis());
		timestampLength = (byte) timestamp.length();
	}

	public static int getMaxPacketSize()
	{
		return 65536;
	}

	/**
	 * The time-stretch and CRC32 bytes are counted in the length but never written. They hold
	 * whatever the buffer already contained, which is zeros on a fresh array.
	 */
	private void buildStartPacket()
	{
		int off = 0;

		// ----
		// - common header
		startPacketLength = 0;

		startPacketBuffer[0] = 'S';
		startPacketBuffer[1] = 'D';
		startPacketBuffer[2] = 'N';
		startPacketBuffer[3] = 'K';

		startPacketLength += 4;

		// - protocol version = 0x01
		startPacketBuffer[4] = 1;
		startPacketLength += 1;

		// - message type = 0x07
		startPacketBuffer[5] = 7;

		// - protocol version = 0x01
		startPacketBuffer[6] = 1;
		// Counts bytes 5 and 6 together.
		startPacketLength += 2;

		// - payload length = 0x0000
		startPacketBuffer[7] = 0;
		startPacketBuffer[8] = 0;
		startPacketLength += 2;

		// ----
		// - message body (destination), its length in bytes
		byte[] dest = destination.getBytes();
		int len = dest.length;
		startPacketBuffer[9] = (byte) (len & 0xff);
		startPacketBuffer[10] = (byte) ((len >> 8) & 0xff);

		startPacketLength += 2;

		if (len > 0)
		{
			System.arraycopy(dest, 0, startPacketBuffer, 11, len);

			startPacketLength += len;
			off = 11 + len;
		}
		else
		{
			off = 11;
		}

		// ----
		// - payload length, 32bit unsigned value
		// - timestamp length, 8bit unsigned value
		// - timestamp, timestamp length bytes
		// - audio property, 16bit value with bits definition
		// - time stretch unit, 16bit unsigned
		len = timestamp.length() + 1 + 2 + 2 + 4;
		// With a 13-digit timestamp: 13 + 1 + 2 + 2 + 4 = 22. The whole packet is then 37 bytes
		// plus the destination length.
		startPacketBuffer[off++] = (byte) (len & 0xff);
		startPacketBuffer[off++] = (byte) ((len >> 8) & 0xff);
		startPacketBuffer[off++] = (byte) ((len >> 16) & 0xff);
		startPacketBuffer[off++] = (byte) ((len >> 24) & 0xff);
		startPacketLength += 4;

		// - timestamp length and timestamp
		startPacketBuffer[off++] = (byte) timestamp.length();
		startPacketLength += 1;

		System.arraycopy(timestamp.getBytes(), 0, startPacketBuffer, off, timestampLength);
		off += timestampLength;
		startPacketLength += timestampLength;

		// - audio property
		startPacketBuffer[off++] = 0x01; // bit0 = 0x01, mono
		startPacketBuffer[off++] = 0x00;
		startPacketLength += 2;

		// - time stretch unit
		startPacketLength += 2;

		// - CRC32 (bytes not written)
		startPacketLength += 4;
	}

	private void buildStopPacket()
	{
		int off = 0;

		// ----
		// - common header
		stopPacketLength = 0;

		stopPacketBuffer[0] = 'S';
		stopPacketBuffer[1] = 'D';
		stopPacketBuffer[2] = 'N';
		stopPacketBuffer[3] = 'K';

		stopPacketLength += 4;

		// - protocol version = 0x01
		stopPacketBuffer[4] = 1;
		stopPacketLength += 1;

		// - message type = 0x08
		stopPacketBuffer[5] = 8;

		// - protocol version = 0x01
		stopPacketBuffer[6] = 1;
		stopPacketLength += 2;

		// - payload length = 0x0000
		stopPacketBuffer[7] = 0;
		stopPacketBuffer[8] = 0;
		stopPacketLength += 2;

		// ----
		// - message body (destination), its length in bytes
		byte[] dest = destination.getBytes();
		int len = dest.length;
		stopPacketBuffer[9] = (byte) (len & 0xff);
		stopPacketBuffer[10] = (byte) ((len >> 8) & 0xff);

		stopPacketLength += 2;

		if (len > 0)
		{
			System.arraycopy(dest, 0, stopPacketBuffer, 11, len);
			stopPacketLength += len;
			off = 11 + len;
		}
		else
		{
			off = 11;
		}

		// ----
		// - payload length, 32bit unsigned value
		// - timestamp length, 8bit unsigned value
		// - timestamp, timestamp length bytes
		len = timestamp.length() + 1 + 4;
		// With a 13-digit timestamp: 13 + 1 + 4 = 18.
		stopPacketBuffer[off++] = (byte) (len & 0xff);
		stopPacketBuffer[off++] = (byte) ((len >> 8) & 0xff);
		stopPacketBuffer[off++] = (byte) ((len >> 16) & 0xff);
		stopPacketBuffer[off++] = (byte) ((len >> 24) & 0xff);
		stopPacketLength += 4;

		// - timestamp length and timestamp
		stopPacketBuffer[off++] = (byte) timestamp.length();
		stopPacketLength += 1;

		System.arraycopy(timestamp.getBytes(), 0, stopPacketBuffer, off, timestampLength);
		off += timestampLength;
		stopPacketLength += timestampLength;

		// - CRC32 (bytes not written)
		stopPacketLength += 4;
	}

	private void buildAudioPacket(byte[] ab_audio, int n_audioLen)
	{
		int off = 0;

		// ----
		// - common header
		audioPacketLength = 0;

		audioPacketBuffer[0] = 'S';
		audioPacketBuffer[1] = 'D';
		audioPacketBuffer[2] = 'N';
		audioPacketBuffer[3] = 'K';

		audioPacketLength += 4;

		// - protocol version = 0x01
		audioPacketBuffer[4] = 1;
		audioPacketLength += 1;

		// - message type = 0x09
		audioPacketBuffer[5] = 9;

		// - protocol version = 0x01
		audioPacketBuffer[6] = 1;
		audioPacketLength += 2;

		// - payload length = 0x0000
		audioPacketBuffer[7] = 0;
		audioPacketBuffer[8] = 0;
		audioPacketLength += 2;

		// ----
		// - message body (destination), its length in bytes
		byte[] dest = destination.getBytes();
		int len = dest.length;
		audioPacketBuffer[9] = (byte) (len & 0xff);
		audioPacketBuffer[10] = (byte) ((len >> 8) & 0xff);

		audioPacketLength += 2;

		if (len > 0)
		{
			System.arraycopy(dest, 0, audioPacketBuffer, 11, len);

			audioPacketLength += len;
			off = 11 + len;
		}
		else
		{
			off = 11;
		}

		// ----
		// - payload length, 32bit unsigned value
		// - timestamp length, 8bit unsigned value
		// - timestamp, timestamp length bytes
		// - sequence number, 32bit unsigned value
		// - audio data length, 32bit unsigned value
		// - audio data, audio data length bytes
		len = timestamp.length() + 1 + 4 + 4 + n_audioLen + 4;
		// With a 13-digit timestamp and n_audioLen = 160: 13 + 1 + 4 + 4 + 160 + 4 = 186.
		audioPacketBuffer[off++] = (byte) (len & 0xff);
		audioPacketBuffer[off++] = (byte) ((len >> 8) & 0xff);
		audioPacketBuffer[off++] = (byte) ((len >> 16) & 0xff);
		audioPacketBuffer[off++] = (byte) ((len >> 24) & 0xff);
		audioPacketLength += 4;

		// - timestamp length and timestamp
		audioPacketBuffer[off++] = (byte) timestamp.length();
		audioPacketLength += 1;

		System.arraycopy(timestamp.getBytes(), 0, audioPacketBuffer, off, timestampLength);
		off += timestampLength;
		audioPacketLength += timestampLength;

		// - sequence number and audio data length
		audioPacketBuffer[off++] = (byte) (seqNo & 0xff);
		audioPacketBuffer[off++] = (byte) ((seqNo >> 8) & 0xff);
		audioPacketBuffer[off++] = (byte) ((seqNo >> 16) & 0xff);
		audioPacketBuffer[off++] = (byte) ((seqNo >> 24) & 0xff);
		audioPacketLength += 4;

		seqNo += 1;

		audioPacketBuffer[off++] = (byte) (n_audioLen & 0xff);
		audioPacketBuffer[off++] = (byte) ((n_audioLen >> 8) & 0xff);
		audioPacketBuffer[off++] = (byte) ((n_audioLen >> 16) & 0xff);
		audioPacketBuffer[off++] = (byte) ((n_audioLen >> 24) & 0xff);
		audioPacketLength += 4;

		System.arraycopy(ab_audio, 0, audioPacketBuffer, off, n_audioLen);
		off += n_audioLen;
		audioPacketLength += n_audioLen;

		// - CRC32 (bytes not written)
		audioPacketLength += 4;
	}

	/**
	 * Each call starts a new recording thread. They share one flag, so stop ends all of them.
	 */
	public void start()
	{
		recording = true;
		new Thread(new AudioRecordThread()).start();
	}

	public void stop()
	{
		// The thread notices only after its current read returns, then sends the stop packet.
		recording = false;
	}

	// ---------------------------------------------
	// - Audio Record thread
	// ---------------------------------------------
	private class AudioRecordThread implements Runnable
	{
		@Override
		public void run()
		{
			LogUtils.println("TalkbackManager: AudioRecordThread start");
			
			// Bytes per read: 1024 by default, 320 when the camera reports RTP support.
			int raw_length = 1024;
			Device device = DevicesManager.getInstance().getDeviceByAlias(destination);
			if ( device.getCapabilities().getCamCapabilities().isRtpSupported() )
				raw_length = 320;
			
			byte[] raw_buffer = new byte[raw_length];
			byte[] g711_buffer = new byte[raw_length];

			AudioConnectionManager audioConnectionManager = AudioConnectionManager.getAudioConnectionManagerByDeviceId(device.getDeviceId());
			// Without a connection the thread exits before the microphone is opened, so neither a
			// start nor a stop packet is sent.
			if (audioConnectionManager == null)
			{
				return;
			}
			
			int min_buffer_size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Never below 1024 bytes, the largest read size used here.
			min_buffer_size = Math.max(1024, min_buffer_size);
			AudioRecord record = new AudioRecord(AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					min_buffer_size);
			record.startRecording();

			// Sent after recording has started and before the first audio packet.
			buildStartPacket();
			audioConnectionManager.sendTalkback(startPacketBuffer, startPacketLength);

			while (recording)
			{
				int read_count = record.read(raw_buffer, 0, raw_length);
				if (read_count >= 0)
				{
					// read_count is in bytes of 16-bit PCM, so read_count / 2 is the sample count;
					// 320 bytes give 160 samples.
					G711.encode(raw_buffer, 0, g711_buffer, 0, read_count / 2, G711.ALAW);
					buildAudioPacket(g711_buffer, read_count / 2);
					audioConnectionManager.sendTalkback(audioPacketBuffer, audioPacketLength);
				}
			}

			// The stop packet follows the last audio packet; the recorder is stopped and released
			// only afterwards.
			buildStopPacket();
			audioConnectionManager.sendTalkback(stopPacketBuffer, stopPacketLength);
			record.stop();
			record.release();
			
			LogUtils.println("TalkbackManager: AudioRecordThread exit");
		}
	}
}
