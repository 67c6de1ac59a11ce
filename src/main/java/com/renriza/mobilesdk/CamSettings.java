/*
 * Holds camera settings that Gson maps to and from the JSON keys named in each @SerializedName.
 * The fields are nullable boxed types, so a key missing from the JSON stays null instead of taking
 * a default. Some getters turn null into a chosen default (false, REGULAR, NONE); the others
 * return null as is. Enum settings are stored as their integer values and mapped back on read.
 * clone copies the nested view state and motion service objects, so the copy can be edited apart
 * from the original.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CamSettings implements Cloneable {

    /**
     * Boxed so that a missing JSON key can be told apart from false; isVideoAutoAdjustEnabled
     * reads null as false.
     */
    @SerializedName("videoAutoAdjust")
    @Expose
    private Boolean videoAutoAdjust;
    @SerializedName("res")
    @Expose
    private String resolutionId;
    @SerializedName("fps")
    @Expose
    private Double fps;
    @SerializedName("quality")
    @Expose
    private Integer quality;
    @SerializedName("rotation")
    @Expose
    private Integer rotation;
    @SerializedName("ir")
    @Expose
    private Integer irMode;
    @SerializedName("motionEnabled")
    @Expose
    private Boolean motionEnabled;
    @SerializedName("motionSens")
    @Expose
    private Integer motionSensitivity;
    @SerializedName("p2pAes")
    @Expose
    private String aesKey;
    @SerializedName("viewState")
    @Expose
    private ViewState viewState;
    @SerializedName("motionService")
    @Expose
    private DeviceServiceSettings motionService;
    @SerializedName("motionZoneMask")
    @Expose
    private String motionZoneMask;

    /**
     * Shallow-copies via Object.clone, then replaces viewState and motionService with their own
     * clones; the other fields are boxes or strings and stay shared. If CloneNotSupportedException
     * is thrown, the trace is printed and null is returned, so callers get null rather than an
     * exception.
     */
    @Override
    protected CamSettings clone() {
        CamSettings newCamSettings = null;
        try {
            newCamSettings = (CamSettings)super.clone();
            if (newCamSettings != null) {
                if (viewState != null) {
                    newCamSettings.viewState = viewState.clone();
                }

                if (motionService != null) {
                    newCamSettings.motionService = motionService.clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return newCamSettings;
    }

    public boolean isVideoAutoAdjustEnabled() {
        return videoAutoAdjust == null ? false : videoAutoAdjust;
    }

    public void setVideoAutoAdjust(boolean videoAutoAdjust) {
        // Assigns when the field is unset or different; either way the field ends up equal to the
        // argument.
        if (this.videoAutoAdjust == null || this.videoAutoAdjust != videoAutoAdjust) {
            this.videoAutoAdjust = videoAutoAdjust;
        }
    }

    public String getResolutionId() {
        return resolutionId;
    }

    /**
     * Stores the resolution's id, or its toString() when the id is null; a null Resolution leaves
     * the current value unchanged.
     */
    public void setResolution(Resolution res) {
        if (res != null) {
            String resolutionId = res.getId();
            if (resolutionId != null) {
                this.resolutionId = resolutionId;
            } else {
                this.resolutionId = res.toString();
            }
        }
    }

    public void setResolution(String resId) {
        resolutionId = resId;
    }

    public Double getFps() {
        return fps;
    }

    public void setFps(double fps) {
        if (this.fps == null || this.fps != fps) {
            this.fps = fps;
        }
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        if (this.quality == null || this.quality != quality) {
            this.quality = quality;
        }
    }

    /**
     * A stored value that matches no Rotation also yields REGULAR, since fromValue falls back to
     * it.
     */
    public Device.Rotation getRotation() {
        return rotation == null ? Device.Rotation.REGULAR : Device.Rotation.fromValue(rotation);
    }

    public void setRotation(Device.Rotation rotation) {
        // Calling with null throws NullPointerException here, before any field changes.
        int newRotation = rotation.getValue();
        if (this.rotation == null || this.rotation != newRotation) {
            this.rotation = newRotation;
        }
    }

    public Device.IRMode getIrMode() {
        // An absent value yields NONE, as does any code fromValue does not know, so NONE cannot be
        // told apart from unset.
        return irMode == null ? Device.IRMode.NONE : Device.IRMode.fromValue(irMode);
    }

    public void setIrMode(Device.IRMode irMode) {
        int newIrMode = irMode.getValue();
        if (this.irMode == null || this.irMode != newIrMode) {
            this.irMode = newIrMode;
        }
    }

    public boolean isMotionEnabled() {
        return motionEnabled == null ? false : motionEnabled;
    }

    public void setMotionEnabled(boolean motionEnabled) {
        if (this.motionEnabled == null || this.motionEnabled != motionEnabled) {
            this.motionEnabled = motionEnabled;
        }
    }

    public Integer getMotionSensitivity() {
        return motionSensitivity;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public String getAesKey() {
        return aesKey;
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Package-private; classes in this package install the view state, and public callers only
     * read it.
     */
    void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public DeviceServiceSettings getMotionServiceSettings() {
        return motionService;
    }

    void setMotionServiceSettings(DeviceServiceSettings motionService) {
        this.motionService = motionService;
    }

    public String getMotionZoneMask() {
        return motionZoneMask;
    }

    public void setMotionZoneMask(String motionZoneMask) {
        // A null argument replaces a non-null mask, because equals(null) is false; when the field
        // is null, the argument is always stored.
        if (this.motionZoneMask == null || !this.motionZoneMask.equals(motionZoneMask)) {
            this.motionZoneMask = motionZoneMask;
        }
    }
}
