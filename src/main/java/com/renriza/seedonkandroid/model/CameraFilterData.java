/*
 * Single-instance enum that holds values shared across the app. It stores the selected device id
 * and alias, flags for how a camera is being added, a kick-out flag, and a pending display name
 * with its change flag. It also holds a reload-events flag and a setup API endpoint. It only
 * stores and returns values; ControlsState sets the reload flag after a log event posts
 * successfully.
 */
package com.renriza.seedonkandroid.model;

import com.renriza.seedonkandroid.setup.SetupManager;

public enum CameraFilterData {
    SHARED_INSTANCE;

    private String mDeviceId;
    private String mDeviceAlias;
    private boolean mAddFromCameraSetup = false, mAddFromOnBoard = false;
    private boolean isKickOut = false;

    /**
     * Empty until setDisplayName is called; isChangeDisplayName starts false alongside it.
     */
    private String mDisplayName = "";
    private boolean isChangeDisplayName = false;
    private boolean isReloadEvents;
    private API api;

    public void setDeviceId(String device) {
        mDeviceId = device;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceAlias(String deviceAlias) {
        mDeviceAlias = deviceAlias;
    }

    public String getDeviceAlias() {
        return mDeviceAlias;
    }

    public void setIsAddFromCameraSetup(boolean value) {
        mAddFromCameraSetup = value;
    }

    public void setAddFromOnBoard(boolean value) {
        mAddFromOnBoard = value;
    }

    public boolean getAddFromOnBoard() {
        return mAddFromOnBoard;
    }

    public void setIsKickOut(boolean isKickOut) {
        this.isKickOut = isKickOut;
    }

    /**
     * @return the isKickOut
     */
    public boolean isKickOut() {
        return isKickOut;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The name and its change flag are set together, so a reader that checks isChangeDisplayName
     * finds the matching name.
     */
    public void setDisplayName(String mDisplayName, boolean isChangeDisplayName) {
        this.mDisplayName = mDisplayName;
        this.isChangeDisplayName = isChangeDisplayName;
    }

    public boolean isChangeDisplayName() {
        return isChangeDisplayName;
    }

    /**
     * Getter for isReloadEvents
     * 
     * @return the isReloadEvents
     */
    public boolean isReloadEvents() {
        return isReloadEvents;
    }

    /**
     * Setter for isReloadEvents
     * 
     * @param isReloadEvents
     *            the isReloadEvents to set
     */
    public void setIsReloadEvents(boolean isReloadEvents) {
        // ControlsState sets this to true after a successful log post. It stays true until a
        // caller passes false here.
        this.isReloadEvents = isReloadEvents;
    }
    
    
    public API getApi() {
		return api;
	}

	public void setApi(API api, SetupManager.onCameraNamePostListener listener) {
		this.api = api;
		
	}

}
