package com.renriza.im;

import com.creosys.cxs.util.ByteBuffer;

import java.util.StringTokenizer;

/**
 * Receives the commands that the IM hub pushes on the refresh_wait poll.
 */
public interface CommandListener {
	/** A text command "cmdName|sourceAlias|token|...": st is left at the first token after the alias. */
	void parseCmdData(String cmdName, String sourceAlias, StringTokenizer st, String commandStr);

	/** A binary item. */
	void parseBinaryData(ByteBuffer pkt);
}
