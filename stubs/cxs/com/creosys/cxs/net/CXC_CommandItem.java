package com.creosys.cxs.net;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the IM hub client library's reply item (not the real library). An item is either
 * a string (type 1) or a binary buffer (type 2), as CXSConnection reads it off the wire.
 */
public class CXC_CommandItem {
	/** Item holding text. */
	public static final int TYPE_STRING = 1;

	/** Item holding binary data. */
	public static final int TYPE_BINARY = 2;

	private final int type;
	private final byte[] data;

	CXC_CommandItem(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getDataBuf() {
		return data;
	}

	/**
	 * The text of a string item, e.g. "ACK" or "status|cam|2". A binary item gives a short
	 * description instead.
	 */
	@Override
	public String toString() {
		if (type == TYPE_STRING) {
			return new String(data, StandardCharsets.UTF_8);
		}
		return "[binary " + data.length + " bytes]";
	}
}
