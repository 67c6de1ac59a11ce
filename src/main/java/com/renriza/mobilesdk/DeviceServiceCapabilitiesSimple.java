/*
 * Holds a device service's capabilities as parsed by Gson; storage details may arrive either as
 * flat fields or inside a nested storage object. Each storage getter prefers the nested object
 * whenever it is present. It falls back to the flat field only when the nested object is null.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeviceServiceCapabilitiesSimple {

    @SerializedName("eventType")
    @Expose
    private String eventType;
    @SerializedName("storageDays")
    @Expose
    private Integer storageDays;
    @SerializedName("storageSvcEnd")
    @Expose
    private Date storageServiceEndTime;
    @SerializedName("storageInvoiceType")
    @Expose
    private String storageInvoiceType;

    @SerializedName("storage")
    @Expose
    private StorageCapabilities storageCapabilities;
    @SerializedName("notification")
    @Expose
    private NotificationCapabilities notificationCapabilities;

    public String getEventType() {
        return eventType;
    }

    public int getStorageDays() {
        // With no nested object and no storageDays key, returns 0 rather than null.
        return storageCapabilities != null ? storageCapabilities.getStorageDays() : (storageDays == null ? 0 : storageDays);
    }

    public Date getStorageServiceEndTime() {
        return storageCapabilities != null ? storageCapabilities.getServiceEndTime() : storageServiceEndTime;
    }

    public String getStorageInvoiceType() {
        return storageCapabilities != null ? storageCapabilities.getInvoiceType() : storageInvoiceType;
    }

    public NotificationCapabilities getNotificationCapabilities() {
        return notificationCapabilities;
    }

    public StorageCapabilities getStorageCapabilities() {
        return storageCapabilities;
    }
}
