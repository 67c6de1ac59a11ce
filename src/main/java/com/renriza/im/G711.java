package com.renriza.im;

/**
 * G.711 A-law codec (ITU-T G.711) between 16-bit little-endian PCM and 8-bit A-law, one byte per
 * sample. Used for talkback (encode) and for received audio of format 8194 (decode).
 */
public class G711 {
	/** The law argument of encode selecting A-law, the only one supported. */
	public static final int ALAW = 0;

	/** Upper bound of each of the 8 segments, on the 13-bit magnitude. */
	private static final int[] SEG_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	/** A-law byte to 16-bit linear sample. */
	private static final short[] ALAW_TO_LINEAR = new short[256];

	static {
		for (int i = 0; i < 256; i++) {
			ALAW_TO_LINEAR[i] = (short) alawToLinear(i);
		}
	}

	/**
	 * Encodes samples 16-bit little-endian PCM samples from pcm[off] into samples A-law bytes at
	 * out[outOff].
	 *
	 * @param law must be ALAW (0)
	 * @return the number of bytes written (= samples)
	 */
	public static int encode(byte[] pcm, int off, byte[] out, int outOff, int samples, int law) {
		if (law != ALAW) {
			throw new IllegalArgumentException("G711: unsupported law " + law);
		}
		for (int i = 0; i < samples; i++) {
			int p = off + 2 * i;
			int sample = (short) ((pcm[p] & 0xFF) | (pcm[p + 1] << 8));
			out[outOff + i] = linearToAlaw(sample);
		}
		return samples;
	}

	/**
	 * Decodes len A-law bytes from in[off] into len * 2 bytes of 16-bit little-endian PCM at
	 * pcm[0].
	 *
	 * @return the number of bytes written (len * 2)
	 */
	public static int decode(byte[] in, int off, int len, byte[] pcm) {
		for (int i = 0; i < len; i++) {
			short sample = ALAW_TO_LINEAR[in[off + i] & 0xFF];
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return len * 2;
	}

	private static byte linearToAlaw(int sample) {
		int mask;
		// A-law works on 13 bits; the sign goes into the top bit and even bits are inverted.
		int value = sample >> 3;
		if (value >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			value = -value - 1;
		}

		int seg = 0;
		while (seg < SEG_END.length && value > SEG_END[seg]) {
			seg++;
		}
		if (seg >= SEG_END.length) {
			// Beyond the last segment: clip to the largest magnitude.
			return (byte) (0x7F ^ mask);
		}

		int aval = seg << 4;
		if (seg < 2) {
			aval |= (value >> 1) & 0x0F;
		} else {
			aval |= (value >> seg) & 0x0F;
		}
		return (byte) (aval ^ mask);
	}

	private static int alawToLinear(int alaw) {
		alaw ^= 0x55;
		int t = (alaw & 0x0F) << 4;
		int seg = (alaw & 0x70) >> 4;
		switch (seg) {
		case 0:
			t += 8;
			break;
		case 1:
			t += 0x108;
			break;
		default:
			t += 0x108;
			t <<= seg - 1;
			break;
		}
		return ((alaw & 0x80) != 0) ? t : -t;
	}
}
