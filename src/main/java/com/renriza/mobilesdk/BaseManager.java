package com.renriza.mobilesdk;

/**
 * Base of the SDK managers: the key that identifies the app in the REST requests they make.
 */
public class BaseManager {

	protected String getSecretKey() {
		return SdkConfig.getAppName();
	}
}
