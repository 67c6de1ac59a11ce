/*
 * Gson model of a device's view options: the viewport layouts it offers, its camera count,
 * per-camera lists of mode names and the full ViewMode definitions. The nested enums map the JSON
 * strings to constants through @SerializedName, and getCams turns a missing count into 0 while the
 * list getters return null when absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewModes {	
	@SerializedName("viewportModeList")
    @Expose
	private java.util.List<ViewPortMode> viewportModeList;
	@SerializedName("cams")
    @Expose
    private Integer cams;
	@SerializedName("camModeList")
    @Expose
    private java.util.List<java.util.List<String>> camModeList;
	@SerializedName("camModeDefinitionList")
    @Expose
	private java.util.List<ViewMode> camModeDefinitionList;

    /**
     * 
     * @return
     *     The viewportModeList
     */
    public java.util.List<ViewPortMode> getViewportModeList() {
        return viewportModeList;
    }

    /**
     * 
     * @return
     *     The cams
     */
    public int getCams() {
    	 return (null == cams)? 0 : cams;
    }

    /**
     * 
     * @return
     *     The camModeList
     */
    public java.util.List<java.util.List<String>> getCamModeList() {
        return camModeList;
    }

    /**
     * 
     * @return
     *     The camModeDefinitionList
     */
    public java.util.List<ViewMode> getCamModeDefinitionList() {
        return camModeDefinitionList;
    }

    public static enum ViewPortMode {
		/**
		 * UNKNOWN has no serialized name, so only the JSON string UNKNOWN itself maps to it.
		 */
		UNKNOWN,
		
		@SerializedName("singleCam")
		SINGLE_CAM,
		@SerializedName("grid1+2")
		GRID_ONE_PLUS_TWO,
		@SerializedName("grid2x2")
		GRID_TWO_BY_TWO;
	}
	
	public static enum ViewModeType {
		/**
		 * As with ViewPortMode, this constant is matched only by its own name, never by a
		 * device-specific string.
		 */
		UNKNOWN,
		
		@SerializedName("fixedView")
		FIXED_VIEW,
		@SerializedName("cropPtzStepRel")
		CROP_PTZ_STEP_RELATIVE,
		@SerializedName("rotatePtzStepRel")
		ROTATE_PTZ_STEP_RELATIVE,
		@SerializedName("cropPtz")
		CROP_PTZ,
		@SerializedName("rotatePtzSide")
		ROTATE_PTZ_SIDE,
		@SerializedName("rotatePtzCeil")
		ROTATE_PTZ_CEIL,
		@SerializedName("rotatePtzFloor")
		ROTATE_PTZ_FLOOR;
	}
}
