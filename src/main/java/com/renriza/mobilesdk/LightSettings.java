/*
 * Holds a light's settings as a Gson model: on/off switch state, program, schedule, trigger
 * duration, the list of preset levels, the chosen preset, intensity and preview mode, each under
 * the JSON key in its @SerializedName. Getters turn absent values into defaults: -1 for preset, 0
 * for intensity, an unstored new Scheduler for the schedule, and a stored new PreviewMode for the
 * preview. clone copies the schedule, the preview mode and the preset list, so changes to them on
 * the copy do not reach the original.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@GsonModel
public class LightSettings implements Cloneable {
	@Expose	@SerializedName("switchState") private LightCapabilities.SwitchState switchState;
	@Expose	@SerializedName("program") private LightCapabilities.Program program;
	@Expose	@SerializedName("schedule") private Scheduler schedule;
	@Expose	@SerializedName("triggerDuration") private String triggerDuration;
	@Expose	@SerializedName("presetLevelList") private List<Integer> presetLevelList;
	@Expose	@SerializedName("preset") private Integer preset;
	@Expose	@SerializedName("intensity") private Integer intensity;
	@Expose	@SerializedName("previewMode") private PreviewMode previewMode;

	/**
	 * super.clone copies field references only, so the mutable nested objects are copied by hand
	 * below; enums, the String and the Integer values are immutable and can stay shared.
	 */
	@Override
	protected LightSettings clone() {
		LightSettings clone = null;
		try {
			clone = (LightSettings) super.clone();
			if (this.schedule != null) {
				clone.schedule = this.schedule.clone();
			}
			if (this.previewMode != null) {
				clone.previewMode = this.previewMode.clone();
			}
			if (this.presetLevelList != null) {
				clone.presetLevelList = new ArrayList<Integer>();
				// A new list with the same elements, so adding or removing levels on the copy
				// leaves this object's list unchanged.
				clone.presetLevelList.addAll(presetLevelList);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	public LightCapabilities.SwitchState getSwitchState() {
		return switchState;
	}

	public void setSwitchState(LightCapabilities.SwitchState newState) {
		if (switchState != newState) {
			switchState = newState;
		}
	}

	public List<Integer> getPresetLevelList() {
		return presetLevelList;
	}

	public void setPresetLevelList(List<Integer> newList) {
		presetLevelList = newList;
	}

	public LightCapabilities.Program getProgram() {
		return program;
	}

	public void setProgram(LightCapabilities.Program newProgram) {
		if (program != newProgram) {
			program = newProgram;
		}
	}

	public String getTriggerDuration() {
		return triggerDuration;
	}

	public void setTriggerDuration(String newDuration) {
		// A null argument is ignored, so this setter can never clear the trigger duration.
		if (newDuration != null && !newDuration.equals(triggerDuration)) {
			triggerDuration = newDuration;
		}
	}

	public int getPreset() {
		// -1 marks "no preset" when the JSON had no preset value.
		return preset == null ? -1 : preset;
	}

	public void setPreset(int newPreset) {
		if (preset == null || preset != newPreset) {
			preset = newPreset;
		}
	}

	public int getIntensity() {
		// An absent intensity reads as 0.
		return intensity == null ? 0 : intensity;
	}


	public void setIntensity(int newIntensity) {
		if (intensity == null || intensity != newIntensity) {
			intensity = newIntensity;
		}
	}

	public Scheduler getSchedule() {
		// The fresh Scheduler is not stored, so edits made to it are lost unless it is passed back
		// through setSchedule.
		return schedule == null ? new Scheduler() : schedule;
	}

	public void setSchedule(Scheduler schedule) {
		this.schedule = schedule;
	}

	public PreviewMode getPreviewMode() {
		// Unlike getSchedule, the new object is kept, so every later call returns the same
		// instance and edits to it persist.
		if (previewMode == null) previewMode = new PreviewMode();
		return previewMode;
	}

	public void setPreviewMode(PreviewMode newPreview) {
		previewMode = newPreview;
	}
}
