package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The view a camera shows: viewport mode, the selected cam (1-based) and each cam's pan, tilt
 * and zoom, {"mode":"singleCam","cam":1,"camStateList":[{"mode":"fixedView","p":0,"t":0,"z":0}]}.
 */
public class ViewState implements Cloneable {

	/**
	 * The view of one cam: its mode and pan/tilt/zoom. The step methods move one unit (pan and
	 * tilt in the camera's units, zoom one level); zoom does not go below 0.
	 */
	public static class ViewStateForCam implements Cloneable {
		private static final double PAN_STEP = 1.0;
		private static final double TILT_STEP = 1.0;
		private static final double ZOOM_STEP = 1.0;

		@Expose @SerializedName("mode") private ViewModes.ViewModeType mode;
		@Expose @SerializedName("p") private Double pan;
		@Expose @SerializedName("t") private Double tilt;
		@Expose @SerializedName("z") private Double zoom;

		@Override
		protected ViewStateForCam clone() {
			ViewStateForCam clone = null;
			try {
				clone = (ViewStateForCam) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return clone;
		}

		public ViewModes.ViewModeType getMode() {
			return mode;
		}

		public void setPan(double pan) {
			this.pan = pan;
		}

		public void setTilt(double tilt) {
			this.tilt = tilt;
		}

		public void setZoom(Double zoom) {
			this.zoom = zoom;
		}

		// Absent values count as 0.
		private static double valueOf(Double d) {
			return d == null ? 0.0 : d;
		}

		public void panLeft() {
			pan = valueOf(pan) - PAN_STEP;
		}

		public void panRight() {
			pan = valueOf(pan) + PAN_STEP;
		}

		public void tiltUp() {
			tilt = valueOf(tilt) + TILT_STEP;
		}

		public void tiltDown() {
			tilt = valueOf(tilt) - TILT_STEP;
		}

		public void zoomIn() {
			zoom = valueOf(zoom) + ZOOM_STEP;
		}

		public void zoomout() {
			zoom = Math.max(0.0, valueOf(zoom) - ZOOM_STEP);
		}
	}

	@Expose @SerializedName("mode") private ViewModes.ViewPortMode mode;
	@Expose @SerializedName("cam") private Integer cam;
	@Expose @SerializedName("camStateList") private List<ViewStateForCam> camStateList;

	@Override
	protected ViewState clone() {
		ViewState clone = null;
		try {
			clone = (ViewState) super.clone();
			if (camStateList != null) {
				clone.camStateList = new ArrayList<ViewStateForCam>();
				for (ViewStateForCam camState : camStateList) {
					clone.camStateList.add(camState == null ? null : camState.clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * The selected cam, 1-based; 0 when none was set.
	 */
	public int getCam() {
		return cam == null ? 0 : cam;
	}

	public void setCam(int cam) {
		this.cam = cam;
	}

	public void setMode(ViewModes.ViewPortMode mode) {
		this.mode = mode;
	}

	/**
	 * The list itself, so changes to its entries change this view state; null when absent.
	 */
	public List<ViewStateForCam> getCamStateList() {
		return camStateList;
	}
}
