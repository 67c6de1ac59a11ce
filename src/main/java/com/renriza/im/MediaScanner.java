package com.renriza.im;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

/**
 * Hands saved recordings and snapshots to the system media scanner so they show in the gallery,
 * then tells its listener, passing back the string resource id given with the request.
 */
public class MediaScanner {
	private MediaScanListener listener = null;

	public void setMediaScanListener(MediaScanListener listener) {
		this.listener = listener;
	}

	/**
	 * Scans one file. The listener is called from the scanner's thread once the scan is done.
	 */
	public void scanMediaByName(String path, final int stringResId) {
		Context ctx = SdkConfig.getAppContext();
		if (ctx == null || path == null) {
			LogUtils.println("MediaScanner: no context or path, not scanning " + path);
			notifyListener(stringResId);
			return;
		}

		MediaScannerConnection.scanFile(ctx, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String scannedPath, Uri uri) {
						LogUtils.println("MediaScanner: scanned " + scannedPath + ", uri=" + uri);
						notifyListener(stringResId);
					}
				});
	}

	private void notifyListener(int stringResId) {
		MediaScanListener l = listener;
		if (l != null) {
			l.scanCompleted(stringResId);
		}
	}
}
