package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * CamCapabilities provides information about a Device's capabilities.
 *
 */
public class CamCapabilities {

	public enum RecordingType {
		@Expose
		@SerializedName("video")
		VIDEO("video"),
		
		@Expose
		@SerializedName("image")
		IMAGE("image");
		
		private final String value;
		
		private RecordingType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
	/**
	 * Boxed so a missing JSON field stays null. The getters turn null into false or 0, which
	 * callers cannot tell apart from a real false or 0.
	 */
	@Expose
	@SerializedName("videoAutoAdjust")
	private Boolean videoAutoAdjust;

	@Expose
	@SerializedName("resList")
	private List<Resolution> resolutionList;

	@Expose
	@SerializedName("codecList")
	private List<String> codecList;
	
	@Expose
	@SerializedName("fpsList")
	private List<Double> fpsList;
	
	@Expose
	@SerializedName("fpsMin")
	private Double fpsMin;
	
	@Expose
	@SerializedName("fpsMax")
	private Double fpsMax;
	
	@Expose
	@SerializedName("qualityMin")
	private Integer qualityMin;
	
	@Expose
	@SerializedName("qualityMax")
	private Integer qualityMax;
	
	@Expose
	@SerializedName("rtp")
	private Boolean rtp;

	@Expose
	@SerializedName("motion")
	private Boolean motion;
	
	@Expose
	@SerializedName("motionSensMin")
	private Integer motionSensMin;
	
	@Expose
	@SerializedName("motionSensMax")
	private Integer motionSensMax;
	
	@Expose
	@SerializedName("ir")
	private Boolean ir;
	
	@Expose
	@SerializedName("rotations")
	private List<Integer> rotations;
	
	@Expose
	@SerializedName("ptzType")
	private Integer ptzType;
	
	@Expose
	@SerializedName("viewModes")
	private ViewModes viewModes;
	
	@Expose
	@SerializedName("recordingType")
	private RecordingType recordingType;
	
	@Expose
	@SerializedName("motionService")
	private DeviceServiceCapabilitiesSimple motionService;
	
	@Expose
	@SerializedName("motionZoneMaskWidth")
	private Integer motionZoneMaskWidth;
	
	@Expose
	@SerializedName("motionZoneMaskHeight")	
	private Integer motionZoneMaskHeight;
	
	private boolean resolutionAutoAdjustable = false;
	private boolean fpsAutoAdjustable = false;
	private boolean qualityAutoAdjustable = false;
	
	/** auto adjust video */
	public boolean isVideoAutoAdjustSupported() {
		return videoAutoAdjust == null ? false : videoAutoAdjust.booleanValue();
	}
	
	/** get fps list */
	public List<Double> getFpsList() {
		// Returns the field itself, null when absent, so changes made by the caller affect this
		// object. The other list getters behave the same way.
		return this.fpsList;
	}
	
	/** get min fps */
	public double getFpsMin() {
		return this.fpsMin == null ? 0: this.fpsMin.doubleValue();
	}
	
	/** get max fps */
	public double getFpsMax() {
		return (this.fpsMax == null ? 0 : this.fpsMax.doubleValue());
	}
	
	/**
	 * Gets the minimum quality setting.
	 */
	public int getQualityMin() {
		return this.qualityMin == null ? 0 : this.qualityMin.intValue();
	}
	
	/**
	 * Gets the maximum quality setting.
	 */
	public int getQualityMax() {
		return this.qualityMax == null ? 0 : this.qualityMax.intValue();
	}

	/**
	 * Checks if fps can be auto adjusted.
	 * @return boolean value indicating whether or not fps can be auto adjusted
	 */
	public boolean isFpsAutoAdjustable() {
		return fpsAutoAdjustable;
	}
	
	/**
	 * Sets if fps can be auto adjusted.
	 * @param fpsAutoAdjustable true if fps can be auto adjusted, otherwise false 
	 */
	void setFpsAutoAdjustable(boolean fpsAutoAdjustable) {
		this.fpsAutoAdjustable = fpsAutoAdjustable;
	}

	/**
	 * Checks if quality can be auto adjusted.
	 * @return boolean value indicating whether or not quality can be auto adjusted
	 */
	public boolean isQualityAutoAdjustable() {
		return qualityAutoAdjustable;
	}

	/**
	 * Sets if quality can be auto adjusted.
	 * @param qualityAutoAdjustable true if quality can be auto adjusted, otherwise false 
	 */
	void setQualityAutoAdjustable(boolean qualityAutoAdjustable) {
		this.qualityAutoAdjustable = qualityAutoAdjustable;
	}

	/**
	 * Checks if resolution can be auto adjusted.
	 * @return boolean value indicating whether or not resolution can be auto adjusted
	 */
	public boolean isResolutionAutoAdjustable() {
		return resolutionAutoAdjustable;
	}

	/**
	 * Sets if resolution can be auto adjusted.
	 * @param resolutionAutoAdjustable true if resolution can be auto adjusted, otherwise false 
	 */
	void setResolutionAutoAdjustable(boolean resolutionAutoAdjustable) {
		this.resolutionAutoAdjustable = resolutionAutoAdjustable;
	}

	/**
	 * Checks if motion detection is supported.
	 * @return boolean value indicating whether or not motion detection is supported
	 */
	public boolean isMotionSupported() {
		return this.motion == null ? false : this.motion.booleanValue();
	}
	
	/**
	 * Gets the minimum motion detection sensitivity.
	 * @return int indicating the minimum motion detection sensitivity
	 */
	public int getMotionSensitivityMin() {
		return this.motionSensMin == null ? 0 : this.motionSensMin.intValue();
	}
	
	/**
	 * Gets the maximum motion detection sensitivity.
	 * @return int indicating the maximum motion detection sensitivity
	 */
	public int getMotionSensitivityMax() {
		return this.motionSensMax == null ? 0 : this.motionSensMax.intValue();
	}

	/**
	 * Checks if IR is available.
	 * @return boolean value indicating whether or not IR is available
	 */
	public boolean isIrAvailable() {
		return this.ir == null ? false : this.ir.booleanValue();
	}
	
	/**
	 * Gets the list of rotations.
	 * @return List of Rotations value indicating the supported rotations for the device
	 */
	public List<Device.Rotation> getRotationList() {
		// Returns null, not an empty list, when no rotations were received.
		List<Device.Rotation> list = null;
		
		if (this.rotations != null) {
			list = new ArrayList<Device.Rotation>();
	    	for (Integer rotationInt : this.rotations) {
	    		list.add(Device.Rotation.fromValue(rotationInt.intValue()));
	    	}
		}
    	
		return list;
	}
	
	/**
	 * Add rotation.
	 * @param rotation the Rotation value to add to the list of the supported rotations
	 */
	void addRotation(Device.Rotation rotation) {
		// rotations holds the int values of Device.Rotation, so received and added rotations share
		// one form. rotation must be non-null.
		if (this.rotations == null) {
			this.rotations = new ArrayList<Integer>();
    	}
		
		int rotationValue = rotation.getValue();
		// contains autoboxes the int and Integer.equals compares values, so each rotation is
		// stored at most once.
		if (rotations.contains(rotationValue) == false) {
			this.rotations.add(rotationValue);
		}
	}
	
	/**
	 * Add rotations.
	 * @param rotations the list of rotations to add to the list of the supported rotations
	 */
	void addRotations(List<Device.Rotation> rotations) {
		// Null or empty input leaves rotations unchanged, including leaving it null.
		if (rotations == null || rotations.size() == 0) {
			return;
		}
		
		if (this.rotations == null) {
			this.rotations = new ArrayList<Integer>();
    	}
		
		for (Device.Rotation rotation : rotations) {
			this.addRotation(rotation);
		}
	}
	
	/**
	 * Get PTZ type with int value.
	 * @return the pan-tilt type of the device
	 */
	public int getPtzType() {
		// Returns 0 both for a missing value and for a real 0.
		return this.ptzType == null ? 0 : this.ptzType.intValue();
	}
	
	/**
	 * Checks if RTP is supported.
	 * @return boolean whether or not RTP is supported
	 */
	public boolean isRtpSupported() {
		return this.rtp == null ? false : this.rtp.booleanValue();
	}

	/**
	 * Gets the supported view modes.
	 * @return the view modes supported
	 */
	public ViewModes getViewModes() {
		return viewModes;
	}
	
	/**
	 * Gets the type of recording supported (Video or Images).
	 * @return the type of recordings
	 * @see RecordingType
	 */
	public RecordingType getRecordingType() {
		return this.recordingType;
	}
	
	/**
	 * Gets the list of the supported resolutions.
	 * @return the list of supported resolutions
	 */
	public List<Resolution> getResolutionList() {
		return resolutionList;
	}
	
	/** get resolution by width
	 * 
	 * @param width - the width of the resolution
	 * @return the Resolution if the width matched, otherwise null
	 */
	public Resolution getResolutionByWidth(int width) {
		// Returns the first match; later entries with the same width are never returned.
		if (this.resolutionList != null) {
			for (int i = 0; i < this.resolutionList.size(); i++) {
				if (this.resolutionList.get(i).getWidth() == width) {
					return this.resolutionList.get(i);
				}
			}
		}
		
		return null;
	}
	
	/**
     * Get the Resolution from the resolution list given the resolution id.
     * @param resId - The id of the resolution
     * @return the Resolution - null if the resolution is not found
     */
	public Resolution getResolutionById(String resId) {
		// Null or empty IDs return null without scanning.
		if (resId == null || resId.length() == 0 || this.resolutionList == null) {
			return null;
		}
		
		for (int i = 0; i < this.resolutionList.size(); i++) {
			if (resId.equals(this.resolutionList.get(i).getId())) {
				return this.resolutionList.get(i);
			}
		}
		
		return null;
	}
	
	/** get the position of the resolution in the resolutionList
	 * 
	 * @param res - The resolution
	 * @return the position of the resolution in the resolutionList, or -1 if not found
	 */
	public int getResolutionPosition(Resolution res) {
		if (res == null || this.resolutionList == null) {
			return -1;
		}
		
		for (int i = 0; i < this.resolutionList.size(); i++) {
			// Matching depends on Resolution.equals.
			if (res.equals(this.resolutionList.get(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Gets the list of video codecs supported.
	 */
	public List<String> getCodecList() {
		return this.codecList;
	}
	
	public DeviceServiceCapabilitiesSimple getMotionServiceCapabilities() {
		return motionService;
	}
	
	void setMotionServiceCapabilities(DeviceServiceCapabilitiesSimple motionService) {
		this.motionService = motionService;	
	}
	
	/**
	 * Returned as Integer and may be null, unlike the numeric getters above that default to 0.
	 */
	public Integer getMotionZoneMaskWidth() {
		return this.motionZoneMaskWidth;
	}
	
	public Integer getMotionZoneMaskHeight() {
		return this.motionZoneMaskHeight;
	}
}
