/*
 * A RelativeLayout whose position can be read and set as a fraction of the screen size. The
 * screen's pixel dimensions are captured once, at construction. Each getter divides the current X
 * or Y by that size, and each setter multiplies the fraction back into pixels.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {

	private int mHeightPixels = 0;
	private int mWidthPixels = 0;
	
	public SlidingRelativeLayout(Context context) {
		super(context);
		init();
	}
	
	public SlidingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
												.getDefaultDisplay().getMetrics(metrics);
		mHeightPixels = metrics.heightPixels;
		mWidthPixels = metrics.widthPixels;
	}
	
	public float getYFraction() {
		return (mHeightPixels == 0) ?
				0.0f : getY() / mHeightPixels;
	}
	
	public void setYFraction(float xFraction) {
		// For example, a height of 1920 and a fraction of 0.25 give a Y of 480. With no height
		// known, Y becomes 0.
		setY((mHeightPixels > 0) ? (xFraction* mHeightPixels) : 0);
	}
	
	public float getXFraction() {
		return (mWidthPixels == 0) ?
				0.0f : getX() / mWidthPixels;
	}
	
	public void setXFraction(float xFraction) {
		setX((mWidthPixels > 0) ? (xFraction* mWidthPixels) : 0);
	}
}
