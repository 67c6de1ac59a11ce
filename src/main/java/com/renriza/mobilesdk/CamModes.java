package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model holding one optional ViewMode per mode; modes the device did not send stay null.
 */
public class CamModes {
	/**
	 * View mode names for the ViewMode types the Camera may support.
	 */
	public enum ViewModeName {
		ROTATE_PTZ_STEP_REL,
		CROP_PTZ_STEP_REL,
		ROTATE_PTZ_SIDE,
		ROTATE_PTZ_CEIL,
		ROTATE_PTZ_FLOOR,
		CROP_PTZ,
		FIXED_VIEW
	}
	
	@Expose
	@SerializedName("rotatePtzStepRel")
	private ViewMode rotatePtzStepRel;
	
	@Expose
	@SerializedName("cropPtzStepRel")
	private ViewMode cropPtzStepRel;
	
	@Expose
	@SerializedName("rotatePtzSide")
	private ViewMode rotatePtzSide;
	
	@Expose
	@SerializedName("rotatePtzCeil")
	private ViewMode rotatePtzCeil;
	
	@Expose
	@SerializedName("rotatePtzFloor")
	private ViewMode rotatePtzFloor;
	
	@Expose
	@SerializedName("cropPtz")
	private ViewMode cropPtz;
	
	@Expose
	@SerializedName("fixedView")
	private ViewMode fixedView;
	
	/**
	 * Gets a ViewMode by view mode name for a Device.
	 * @param name The name of the view mode
	 * @return a ViewMode
	 * @see ViewModeName
	 */
	public ViewMode getViewMode(ViewModeName name) {
		ViewMode mode;
		
		// A null name throws NullPointerException at the switch. Any mode the device did not send
		// comes back as null.
		switch (name) {
			case ROTATE_PTZ_STEP_REL:
				mode = rotatePtzStepRel;
				break;
			case CROP_PTZ_STEP_REL:
				mode = cropPtzStepRel;
				break;
			case ROTATE_PTZ_SIDE:
				mode = rotatePtzSide;
				break;
			case ROTATE_PTZ_CEIL:
				mode = rotatePtzCeil;
				break;
			case ROTATE_PTZ_FLOOR:
				mode = rotatePtzFloor;
				break;
			case CROP_PTZ:
				mode = cropPtz;
				break;
			case FIXED_VIEW:
				mode = fixedView;
				break;
			// Every constant has a case; default only gives mode a definite value.
			default:
				mode = null;
				break;
		}
		
		return mode;
	}
}
