package com.renriza.im;

/**
 * Receives what a P2PManager reports: the outcome of a P2P or RTP connection attempt and the
 * media packets that arrive over it.
 */
public interface P2PListener {

	/**
	 * Called when a P2P or RTP start succeeds (with the mode given to the start call) or fails
	 * (with mode -1).
	 */
	public void p2pConnInfoUpdated(boolean connected, int mode);

	/**
	 * Called with one whole media packet in the P2P layout; userIndex is the native sequence/index.
	 */
	public void p2pReceived(byte[] packet, int userIndex);
}
