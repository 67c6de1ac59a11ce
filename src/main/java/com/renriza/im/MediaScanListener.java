package com.renriza.im;

/**
 * Told by MediaScanner when a file has been scanned; gets back the string resource id given
 * with the request (e.g. the "saved" message to show).
 */
public interface MediaScanListener {

	public void scanCompleted(int stringResId);
}
