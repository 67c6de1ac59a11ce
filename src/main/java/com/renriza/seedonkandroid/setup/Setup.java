package com.renriza.seedonkandroid.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body sent to the camera's setup server: the camera's name, its Wi-Fi network, or the owner
 * account it registers to. Each request sets only the fields it needs; Gson leaves unset (null)
 * fields out of the JSON.
 */
public class Setup {

    @SerializedName("cameraName")
    @Expose
    private String cameraName;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("ssid")
    @Expose
    private String ssid;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("securityProtocol")
    @Expose
    private String securityProtocol;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("email")
    @Expose
    private String email;

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
