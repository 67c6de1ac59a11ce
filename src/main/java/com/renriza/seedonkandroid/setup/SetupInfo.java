/*
 * Gson model of camera setup details read from JSON: device and system model, partner id and
 * server domain, exposed only through getters.
 */
package com.renriza.seedonkandroid.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetupInfo {
    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;
    @SerializedName("systemModel")
    @Expose
    private String systemModel;
    @SerializedName("partnerId")
    @Expose
    private String partnerId;
    @SerializedName("serverDomain")
    @Expose
    private String serverDomain;


    public String getDeviceModel() {
        return deviceModel;
    }
    public String getSystemModel() {
        return systemModel;
    }
    public String getPartnerId() {
        return partnerId;
    }
    public String getServerDomain() {
        return serverDomain;
    }

}
