package com.renriza.im;

/**
 * Target of the native P2P library's callbacks. The native side looks the method up by this name
 * and the signature ([BIII)V, so neither may change.
 */
public interface RenrizaP2PListener {

	/**
	 * @param buf a whole reassembled packet when reason is Seedonkp2pWrapper.RCB_DATA
	 * @param len the length of buf
	 * @param reason one of the Seedonkp2pWrapper.RCB_* codes
	 * @param dsc a sequence number/index supplied by the native side
	 */
	public void renrizaP2PCallback(byte[] buf, int len, int reason, int dsc);
}
