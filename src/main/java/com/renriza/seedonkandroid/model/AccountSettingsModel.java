/*
 * Row item for an account settings list. It holds display text, a row Type, a device alias and an
 * online flag, all set only through the constructors and read through getters.
 */
package com.renriza.seedonkandroid.model;

/**
 * Custom Model of Settings item (Title or default Content types Types)
 */
public class AccountSettingsModel {

    private Type mType;

    /**
     * The alias is empty only for the no-argument constructor; the other constructors store
     * whatever alias they are given, null included.
     */
    private String mText, mDeviceALias = "";


    /**
     * False unless the four-argument constructor sets it.
     */
    private boolean isOnline;

    public AccountSettingsModel() {

    }

    public AccountSettingsModel(String text, Type type,String deviceAlias) {
        mText = text;
        mType = type;
        mDeviceALias =deviceAlias;
    }

    public AccountSettingsModel(String text, Type type,String deviceAlias, boolean isOnline) {
        mText = text;
        mType = type;
        this.isOnline = isOnline;
        mDeviceALias = deviceAlias;
    }

    public String getText() {
        return mText;
    }

    public Type getType() {
        return mType;
    }
    
    
    
    public String getDeviceAlias() {
        return mDeviceALias;
    }
    

    public boolean isOnline() {
        return isOnline;
    }

    public enum Type {
        // Account Settings which has group titles
        ITEM, TITLE, CAMERA_ITEM, ADD_CAMERA_ITEM, APP_VERSION

    }
}
