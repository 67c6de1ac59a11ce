package com.creosys.cxs.util;

/**
 * Stand-in for the IM hub client library's byte buffer (not the real library): a byte array
 * with a write cursor, holding only the members the app calls.
 */
public class ByteBuffer {
	private final byte[] buffer;

	/** Bytes written so far; a buffer made from existing data is full. */
	private final int writeCursor;

	public ByteBuffer(byte[] data) {
		buffer = data;
		writeCursor = data.length;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getWriteCursor() {
		return writeCursor;
	}
}
