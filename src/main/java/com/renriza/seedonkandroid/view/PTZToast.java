/*
 * Builds pan-tilt-zoom feedback toasts on this one instance. makeToast uses the action and the
 * boundary case to choose either an icon layout or a message layout with its progress bar hidden.
 * It then sets the view, the duration and centered gravity, and returns this. setZoomRatio swaps
 * in a reused text view placed near the top-left corner. The field v carries the last inflated
 * view between calls.
 */
package com.renriza.seedonkandroid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.model.PTZActionType;

@SuppressLint("InflateParams")
public class PTZToast extends Toast {
	
	/**
	 * This field is never cleared. A makeToast branch that inflates nothing (the default action,
	 * or a direction with boundaryCase outside 0 to 2) leaves the previous call's view in place.
	 */
	private View v = null;
	private TextView zoomRatioText;

	public PTZToast(Context context) {
		super(context);
	}

	private void showPtzIcon(LayoutInflater inflator, int action) {
		// The layout's root must itself be the ImageView for this cast to work, and action is a
		// drawable resource id.
		v = inflator.inflate(R.layout.ptz_toast_layout, null);
		ImageView ptzUpImageView = (ImageView) v;
		ptzUpImageView.setImageResource(action);
	}

	private void showPtzBoundaryInfo(LayoutInflater inflator, int boundary) {
		// boundary is a string resource id, which setText(int) resolves below.
		v = inflator.inflate(R.layout.message_pane_toast_layout, null);
		ProgressBar progessBar = (ProgressBar) v
								.findViewById(R.id.message_pane_toast_progress_bar);
		progessBar.setVisibility(View.GONE);
		
		TextView ptzResetTextView = (TextView) v
							.findViewById(R.id.message_pane_toast_text_view);
		
		ptzResetTextView.setText(boundary);	
	}
	
	// boundaryCase: 0 = no boundary, 1 = boundary reached, 2 = zoom in first
	public PTZToast makeToast(Context context, PTZActionType actionType, int duration,
			int boundaryCase) {
		
		LayoutInflater inflator = (LayoutInflater) 
						context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// For example, UP with 0 shows the up icon, with 1 the upper-boundary text and with 2 the
		// zoom-in-first text. Zoom actions treat every nonzero value as fully zoomed.
		switch (actionType) {
		case PTZ_ACTION_UP:	
			
			if (boundaryCase == 0) {
				showPtzIcon(inflator, R.drawable.ptz_up);	
			} else if (boundaryCase == 1) {
				showPtzBoundaryInfo(inflator, R.string.ptz_reached_upper_boundary);
			} else if (boundaryCase == 2) {
				showPtzBoundaryInfo(inflator, R.string.ptz_zoom_in_first);
			}	
					
			break;
		case PTZ_ACTION_DOWN:	
			
			if (boundaryCase == 0) {
				showPtzIcon(inflator, R.drawable.ptz_down);
			} else if (boundaryCase == 1) {
				showPtzBoundaryInfo(inflator, R.string.ptz_reached_lower_boundary);
			} else if (boundaryCase == 2) {
				showPtzBoundaryInfo(inflator, R.string.ptz_zoom_in_first);
			}	
			
			break;
		case PTZ_ACTION_LEFT:	
			
			if (boundaryCase == 0) {
				showPtzIcon(inflator, R.drawable.ptz_left);
			} else if (boundaryCase == 1) {
				showPtzBoundaryInfo(inflator, R.string.ptz_reached_left_boundary);
			} else if (boundaryCase == 2) {
				showPtzBoundaryInfo(inflator, R.string.ptz_zoom_in_first);
			}
			
			break;
		case PTZ_ACTION_RIGHT:

			if (boundaryCase == 0) {
				showPtzIcon(inflator, R.drawable.ptz_right);
			} else if (boundaryCase == 1) {
				showPtzBoundaryInfo(inflator, R.string.ptz_reached_right_boundary);
			} else if (boundaryCase == 2) {
				showPtzBoundaryInfo(inflator, R.string.ptz_zoom_in_first);
			}
			
			break;
		case PTZ_ACTION_ZOOM_IN:
			
			if (boundaryCase == 0) {
				showPtzIcon(inflator, R.drawable.ptz_zoom_in);	
			} else {
				showPtzBoundaryInfo(inflator, R.string.ptz_fully_zoomed_in);
			}
			
			break;
			
		case PTZ_ACTION_ZOOM_OUT:
			
			if (boundaryCase == 0) {
				showPtzIcon(inflator, R.drawable.ptz_zoom_out);	
			} else {
				showPtzBoundaryInfo(inflator, R.string.ptz_fully_zoomed_out);
			}
			
			break;
			
		case PTZ_ACTION_RESET:
			
			// Reset ignores boundaryCase and always shows text, never an icon.
			showPtzBoundaryInfo(inflator, R.string.reset_pan_title_text);
			
			break;
			
		default:
			break;
		}

		if (v != null) {
			this.setView(v);
		}
		
		this.setDuration(duration);
		// Restores centered gravity in case an earlier setZoomRatio call left top-left gravity on
		// this instance.
		this.setGravity(Gravity.CENTER, 0, 0);

		return this;
	}
	
	public void setZoomRatio(Context context, String zoomRatio) {

		if (zoomRatioText == null) {
			zoomRatioText = new TextView(context);
			// setTextSize(float) takes scaled pixels, so this is 20sp.
			zoomRatioText.setTextSize(20);
			zoomRatioText.setBackgroundResource(R.drawable.zoom_rate_bg);
		}
		zoomRatioText.setText(zoomRatio);
		// Replaces any view that makeToast set, and the next makeToast call sets its own view
		// again.
		this.setView(zoomRatioText);
		this.setDuration(Toast.LENGTH_SHORT);
		this.setGravity(Gravity.TOP|Gravity.LEFT, 20, 20);
	}
	
}
