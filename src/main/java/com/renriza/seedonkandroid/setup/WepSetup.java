/*
 * Gson model of Wi-Fi credentials for camera setup, holding protocol, password, SSID and a
 * WEP-open flag, all filled through setters.
 */
package com.renriza.seedonkandroid.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WepSetup {

    @SerializedName("securityProtocol")
    @Expose
    private String securityProtocol;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("ssid")
    @Expose
    private String ssid;
    /**
     * The only public field; its JSON key is "wepOpen", unlike the field name.
     */
    @SerializedName("wepOpen")
    @Expose
    public boolean isWepOpen;

    public void setWepOpen(boolean isWepOpen) {
        this.isWepOpen = isWepOpen;
    }

    /**
     * Sets the value written under the "ssid" JSON key.
     */
    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }


}
