package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields are assigned by Gson reflection, not by code in this class.
 */
@SuppressWarnings("unused")
public class DeviceNetworkEth {

    /**
     * Network details of a device, read from the short JSON keys below.
     */
    @SerializedName("mac")
    @Expose
    private String macAddress;
    @SerializedName("lip")
    @Expose
    private String localIp;
    @SerializedName("lport")
    @Expose
    private Integer localPort;
    @SerializedName("uip")
    @Expose
    private String upnpIp;
    @SerializedName("uport")
    @Expose
    private Integer upnpPort;
    @SerializedName("gip")
    @Expose
    private String globalIp;
    @SerializedName("wifiName")
    @Expose
    private String networkName;
    @SerializedName("wifiStrength")
    @Expose
    private Integer strength;

    /**
     * @return Returns the MAC address.
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @return Returns the local IP address.
     */
    public String getLocalIp() {
        return localIp;
    }

    /**
     * @return Returns the local port, or 0 if not set.
     */
    public int getLocalPort() {
        // Missing ports read as 0, while strength below stays nullable, so callers must handle
        // null there.
        return localPort == null ? 0 : localPort;
    }

    /**
     * @return Returns the UPnP IP address.
     */
    public String getUpnpIp() {
        return upnpIp;
    }

    /**
     * @return Returns the UPnP port, or 0 if not set.
     */
    public int getUpnpPort() {
        return upnpPort == null ? 0 : upnpPort;
    }

    /**
     * @return Returns the global IP address.
     */
    public String getGlobalIp() {
        return globalIp;
    }

    /**
     * @return Returns the Wi-Fi network name.
     */
    public String getNetworkName() {
        return networkName;
    }

    /**
     * @return Returns the Wi-Fi signal strength.
     */
    public Integer getStrength() {
        return strength;
    }

}
