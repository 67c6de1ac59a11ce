package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one camera view mode: its name, type, pan, tilt and zoom limits, zoom steps and
 * field of view. Numeric limits are nullable Doubles so a missing JSON key stays distinguishable,
 * and each numeric getter turns null into 0.0; name, type and zoomList are returned as parsed and
 * may be null.
 */
public class ViewMode {
	   @SerializedName("name")
	   @Expose
	   private String name;
	   @SerializedName("type")
	   @Expose
	   private ViewModes.ViewModeType type;
	   @SerializedName("pMin")
	   @Expose
	   private Double panMin;
	   @SerializedName("pMax")
	   @Expose
	   private Double panMax;
	   @SerializedName("tMin")
	   @Expose
	   private Double tiltMin;
	   @SerializedName("tMax")
	   @Expose
	   private Double tiltMax;
	   @SerializedName("zMin")
	   @Expose
	   private Double zoomMin;
	   @SerializedName("zMax")
	   @Expose
	   private Double zoomMax;
	   @SerializedName("zList")
	   @Expose
	   private List<Double> zoomList;
	   @SerializedName("fov")
	   @Expose
	   private Double fieldOfView;
	   
	   public String getName() {
		   return name;
	   }
	   
	   public ViewModes.ViewModeType getType() {
		   return type;
	   }
	   
	   public Double getPanMin() {
		   // A device that sends no pan range reports 0.0 for both limits, the same as a fixed
		   // range at zero.
		   return (null == panMin)? 0.0 : panMin;
	   }
	   
	   public Double getPanMax() {
		   return (null == panMax)? 0.0 : panMax;
	   }
	   
	   public Double getTiltMin() {
		   return (null == tiltMin)? 0.0 : tiltMin;
	   }
	   
	   public Double getTiltMax() {
		   return (null == tiltMax)? 0.0 : tiltMax;
	   }
	   
	   public Double getZoomMin() {
		   return (null == zoomMin)? 0.0 : zoomMin;
	   }
	   
	   
	   public Double getZoomMax() {
		   return (null == zoomMax)? 0.0 : zoomMax;
	   }
	   
	   /**
	    * Unlike the numeric getters, this returns null when the JSON has no zoom list.
	    */
	   public List<Double> getZoomList(){
		   return zoomList;
	   }
	   
	   public Double getFieldOfView() {
		   return (null == fieldOfView)? 0.0 : fieldOfView;
	   }
}
