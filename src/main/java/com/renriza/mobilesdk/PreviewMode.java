/*
 * Describes a preview as a Gson model: whether it is active, which quantity is previewed
 * (intensity or motion sensitivity) and the value to preview. Both enums keep their JSON string
 * twice, in @SerializedName for Gson and in getValue for code that needs the raw string. clone is
 * shallow, which is enough because the fields hold only enum constants and an immutable Float.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@GsonModel
public class PreviewMode implements Cloneable {
    public enum PreviewType { @SerializedName("intensity") INTENSITY("intensity"), @SerializedName("motionSensitivity") MOTIONSENSITIVITY("motionSensitivity");
        private String value;
        PreviewType(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    @Expose @SerializedName("previewState") private PreviewState previewState;
    @Expose @SerializedName("previewType") private PreviewType previewType;
    @Expose @SerializedName("previewValue") private Float previewValue;

    @Override
    public PreviewMode clone() {
        PreviewMode clone = null;
        try {
            // Shallow copy; both enums and the Float are immutable, so the copy shares nothing
            // that can change.
            clone = (PreviewMode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public enum PreviewState {
        @SerializedName("A") ACTIVE("A"),
        @SerializedName("I") INACTIVE("I");

        private String value;
        PreviewState(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    public PreviewState getPreviewState() {
        return previewState;
    }

    public void setPreviewState(PreviewState previewState) {
        if (this.previewState != previewState){
            this.previewState = previewState;
        }
    }

    public PreviewType getPreviewType() {
        return previewType;
    }

    public void setPreviewType(PreviewType newType) {
        if (previewType != newType){
            previewType = newType;
        }
    }

    public float getPreviewValue() {
        // An absent value reads as 0.0f.
        return previewValue == null ? 0.0f : previewValue;
    }

    public void setPreviewValue(float newValue) {
        // The null check comes first because comparing previewValue with a float unboxes it, which
        // would throw on null; past that, the comparison is by value, not by reference.
        if (previewValue == null || previewValue != newValue) {
            previewValue = newValue;
        }
    }
}
