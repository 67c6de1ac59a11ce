package com.renriza.mobilesdk;

import java.util.Hashtable;

/**
 * A user or device entry whose state is a bitmask of the flags below. Type changes are copied onto
 * the matching Device and reported to the listener.
 */
public class IMUser{

	/////////////////////////////////////////////////////////////
	// Internal data
	/////////////////////////////////////////////////////////////

	// user name
	private String uname = null;
	// display user name
	private String dispName = null;
	// user type bitmask
	private int type = 0;
	/**
	 * Each flag is a separate bit, so several can be set at once. OFFLINE and ONLINE are
	 * independent bits, so both or neither may be set.
	 */
	public static final int OFFLINE = 0x0001;
	public static final int ONLINE = 0x0002;
	public static final int AUDIO = 0x4000;
	public static final int VIDEO = 0x2000;
	public static final int DEVICE_DISABLED = 0x020000;
	public static final int DEVICE_PRIVATE = 0x040000;
	public static final int DEVICE_FW_IN_UPGRADE = 0x080000;
	// pointer to the listener
	private IMUserListener listener = null;
	// internal flag marking this user as public
	private boolean publicFlag = false;
	// flag that is set to true if this user object represents an user
	// (and not a device)
	private boolean userFlag = true;
	// flag that is set to true if this user object represents an Autodonk
	private boolean myAutodonkFlag = false;
	// holds the aliases of the users this device is shared to
	private Hashtable<String, String> sharedTo = new Hashtable<String, String>();

	/////////////////////////////////////////////////////////////
	// Public methods
	/////////////////////////////////////////////////////////////

	/**
	 * Creates the user entity from parameters.
	 * @param name a User name
	 * @param displayName a Display name for User
	 * @param userType a User type bitmask, look {@link #OFFLINE}, {@link #ONLINE},
	 * {@link #AUDIO} or {@link #VIDEO} for details
	 */
	public IMUser(String name, String displayName, int userType) {
		uname = name;
		dispName = displayName;
		type = userType;
	}

	/**
	 * Used internally to indicate that this user has been
	 * added to the list of all known users
	 */
	public void fireUserAdded() {
		if (listener != null)
			listener.userAdded(this);
	}

	/**
	 * Used internally to indicate that this user has been
	 * removed from the list of all known users
	 */
	public void fireUserRemoved() {
		if (listener != null)
			listener.userRemoved(this);
	}

	/**
	 * Getter for uname field
	 * @return the uname
	 */

	public String getUname() {
		return uname;
	}

	/**
	 * Getter for dispName field
	 * @return The display name for this User
	 */
	public String getDispName() {
		return dispName;
	}

	/**
	 * Setter for uname field
	 * @param newUname new name of this user
	 */
	public void setUname(String newUname) {
		uname = newUname;
	}

	/**
	 * Changes the type of the User and notifies its listener if set
	 * @param newType a new type for this User
	 */
	public void setType(int newType) {
		int oldType = type;
		type = newType;
		if (oldType != type) {
			// The device is looked up by uname, so calling setUname changes which device later
			// updates reach.
			Device device = DevicesManager.getInstance().getDeviceByAlias(uname);
			if (device != null) {
				device.getStatus().setOnline(is(IMUser.ONLINE));
				device.getStatus().setUpgradeInProgress(is(DEVICE_FW_IN_UPGRADE));
				// A Sharing object is created when absent, so the hidden flag taken from
				// DEVICE_PRIVATE always has a place to go.
				if (device.getSettings().getSharing() == null) {
					device.getSettings().setSharing(new Sharing());
				}
				device.getSettings().getSharing().setHidden(is(DEVICE_PRIVATE));
			}
			fireUserChanged(oldType);
		}
	}

	/**
	 * Adds a new type to this User and notifies its listener if set
	 * @param newType a new type to be added to the User type bitmask
	 * @see #OFFLINE
	 * @see #ONLINE
	 * @see #AUDIO
	 * @see #VIDEO
	 */
	public void addType(int newType) {
		int oldType = type;
		// OR only sets bits. Adding flags that are already present leaves type unchanged, and then
		// no device update or callback happens.
		type |= newType;
		if (oldType != type) {
			// Only the online and firmware-upgrade status are copied here; the sharing hidden flag
			// is updated by setType alone.
			Device device = DevicesManager.getInstance().getDeviceByAlias(uname);
			if (device != null) {
				device.getStatus().setOnline(is(IMUser.ONLINE));
				device.getStatus().setUpgradeInProgress(is(DEVICE_FW_IN_UPGRADE));
			}
			fireUserChanged(oldType);
		}
	}

	/**
	 * Removes the specific type from this User and notifies its listener if set
	 * @param removedType a type to be removed from the User type bitmask
	 * @see #OFFLINE
	 * @see #ONLINE
	 * @see #AUDIO
	 * @see #VIDEO
	 */
	public void removeType(int removedType) {
		int oldType = type;
		// Clears every bit of removedType. For example, type 0x4002 with removeType(ONLINE) leaves
		// 0x4000 (AUDIO).
		type &= ~removedType;
		if (oldType != type) {
			Device device = DevicesManager.getInstance().getDeviceByAlias(uname);
			if (device != null) {
				device.getStatus().setOnline(is(IMUser.ONLINE));
				device.getStatus().setUpgradeInProgress(is(DEVICE_FW_IN_UPGRADE));
			}
			fireUserChanged(oldType);
		}
	}

	/**
	 * Checks if the User type bitmask contains at least mask
	 * from param
	 * @param typeToMatch a bitmask to be checked
	 * @return true if all values from typeToMatch are contained
	 * in the User type bitmask
	 */
	public boolean is(int typeToMatch) {
		// True only if all bits of typeToMatch are set. For example, with type 0x4002, is(0x4002)
		// is true but is(0x6002) is false; is(0) is always true.
		return (type & typeToMatch) == typeToMatch;	
	}

	/**
	 * Checks if this User is offline
	 * @return true if User type contains offline
	 */
	public boolean isOffline() {
		return is(OFFLINE);
	}

	/**
	 * Checks if this User is online
	 * @return true if User type contains online
	 */
	public boolean isOnline() {
		return is(ONLINE);
	}

	/**
	 * Checks if this User is in a video session
	 * @return true if User type contains video
	 */
	public boolean isVideo() {
		return is(VIDEO);
	}

	/**
	 * Checks if this User is a disabled device
	 * @return true if this user is a disabled device, false otherwise
	 */
	public boolean isDisabledDevice() {
		return is(DEVICE_DISABLED);
	}

	/**
	 * Checks if this User is a private device
	 * @return true if this user is a private device, false otherwise
	 */
	public boolean isPrivateDevice() {
		return is(DEVICE_PRIVATE);
	}

	/**
	 * Checks if this User has a firmware upgrade in progress
	 * @return true if this user has a firmware upgrade in progress
	 */
	public boolean isFirmwareInUpgrade() {
		return is(DEVICE_FW_IN_UPGRADE);
	}

	/**
	 * Sets the listener for this IMUser to receive
	 * callbacks about it's state changes
	 * @param listener a IMUserListener to be set to listen to this user
	 */
	public void setListener(IMUserListener listener) {
		this.listener = listener;
	}

	/**
	 * Triggers the userChanged callback method of the listener 
	 * if it has been set and the type of this user has been
	 * changed
	 * @param oldType a previous type used for this user that
	 * is now replaced with a new type
	 */
	private void fireUserChanged(int oldType) {
		// Callers reach this only after the type has changed, so the first condition always holds
		// here. Nothing is sent without a listener.
		if (((oldType != type) || (oldType == 0))
				&& listener != null)
			listener.userChanged(this, oldType);
	}

	/** 
	 * Returns a string representation of a user object.
	 * Here we just provide the name to be displayed.
	 * @return  a string with the display name
	 */
	@Override
	public String toString() {
		// Returns null if the user was created with a null display name.
		return dispName; 
	}

	/**
	 * For internal use only
	 * Changes the public status of this user
	 * @param newValue new publicFlag value
	 */
	public void setIsPublic(boolean newValue) {
		publicFlag = newValue;
	}

	/**
	 * For internal use only
	 * @return Returns the publicFlag.
	 */
	public boolean isPublic() {
		return publicFlag;
	}

	public boolean isUser() {
		return userFlag;
	}

	public void setIsUser(boolean newUserFlag) {
		userFlag = newUserFlag;
	}

	public boolean isMyAutodonk() {
		return myAutodonkFlag;
	}

	public void setIsMyAutodonk(boolean newMyAutodonkFlag) {
		myAutodonkFlag = newMyAutodonkFlag;
	}

	public void addSharedTo(String uname) {
		// The name is stored as both key and value, so adding it twice keeps a single entry.
		sharedTo.put(uname, uname);
	}

	public void removeSharedTo(String uname) {
		sharedTo.remove(uname);
	}

	public boolean isInSharedTo(String uname) {
		// Hashtable.contains checks values. Each value equals its key, so this gives the same
		// answer as a key lookup.
		return sharedTo.contains(uname);
	}
	
	private boolean afterFirmwareUpdateFlag = false;
	public boolean isAfterFirmwareUpdate() {
		return afterFirmwareUpdateFlag;
	}

	public void setIsAfterFirmwareUpdate(boolean newStatus) {
		afterFirmwareUpdateFlag = newStatus;
	}
}
