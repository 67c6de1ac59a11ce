package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A device service's cloud storage plan: days kept, end of service and invoice type.
 */
public class StorageCapabilities {

	@Expose @SerializedName("days") private Integer storageDays;
	@Expose @SerializedName("svcEnd") private Date serviceEndTime;
	@Expose @SerializedName("invoiceType") private String invoiceType;

	/**
	 * Returns 0 when absent.
	 */
	public int getStorageDays() {
		return storageDays == null ? 0 : storageDays;
	}

	public Date getServiceEndTime() {
		return serviceEndTime;
	}

	public String getInvoiceType() {
		return invoiceType;
	}
}
