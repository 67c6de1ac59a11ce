package com.renriza.im;

/**
 * Small helpers for formatting camera settings.
 */
public class CameraInfoUtils {

	/**
	 * True when the value has no fractional part, e.g. 15.0 but not 12.5.
	 */
	public static boolean isZeroAfterDecimal(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value) && value == Math.floor(value);
	}
}
