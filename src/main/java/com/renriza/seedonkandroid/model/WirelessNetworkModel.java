/*
 * Holds one Wi-Fi network's details. Each constructor fills only its own subset of fields, and any
 * field it skips stays at the Java default of null, 0 or false.
 */
package com.renriza.seedonkandroid.model;

import android.net.wifi.ScanResult;

public class WirelessNetworkModel {

    private String mNetworkSsid;

    private int mSignalStrength;

    private boolean mIsSecure;

    private int mLevel;

    private ScanResult mScanResult;

    private String mCapabilities;

    private String mSecurityProtocol;

    /**
     * Leaves mLevel at 0 and leaves mScanResult and mCapabilities null.
     */
    public WirelessNetworkModel(String networkSsid, boolean isSecure, int signalStrength, String securityProtocol) {
        mSecurityProtocol = securityProtocol;
        mSignalStrength = signalStrength;
        mNetworkSsid = networkSsid;
        mIsSecure = isSecure;
    }

    /**
     * Leaves mSecurityProtocol null, so getSecurityProtocol returns null for models built this
     * way.
     */
    public WirelessNetworkModel(ScanResult scanResult, String networkSsid, boolean isSecure, int signalStrength, int level, String capabilities) {
        mSignalStrength = signalStrength;
        mCapabilities = capabilities;
        mNetworkSsid = networkSsid;
        mScanResult = scanResult;
        mIsSecure = isSecure;
        mLevel = level;
    }

    public String getSecurityProtocol() {
        return mSecurityProtocol;
    }

    public String getNetworkSsid() {
        return mNetworkSsid;
    }

    public boolean isSecure() {
        return mIsSecure;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public String getCapabilities() {
        return mCapabilities;
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }

    /**
     * This is the only setter, and it replaces the scan result given at construction.
     */
    public void setScanResult(ScanResult mScanResult) {
        this.mScanResult = mScanResult;
    }
}
