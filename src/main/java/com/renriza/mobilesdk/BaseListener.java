package com.renriza.mobilesdk;

/**
 * Common base of the SDK's result listeners.
 */
public interface BaseListener {
}
