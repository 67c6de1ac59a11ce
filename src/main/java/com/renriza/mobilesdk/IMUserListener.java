package com.renriza.mobilesdk;

/**
 * Told when an IMUser is added, removed, or its type bitmask changes.
 */
public interface IMUserListener {

	public void userAdded(IMUser user);

	public void userRemoved(IMUser user);

	/**
	 * @param oldType the type bitmask before the change
	 */
	public void userChanged(IMUser user, int oldType);
}
