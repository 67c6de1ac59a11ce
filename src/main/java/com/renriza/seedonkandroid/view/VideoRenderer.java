package com.renriza.seedonkandroid.view;

import android.content.Context;

import com.renriza.im.MyGLRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The I420 video renderer of VideoGLSurfaceView: the picture's quad is fitted to the view
 * (setTextureVertices), zoomed about its centre (setScale) and dragged (setShift).
 */
public class VideoRenderer extends MyGLRenderer {
	private float left = -1, right = 1, top = 1, bottom = -1;
	private float scale = 1;
	private float shiftX = 0, shiftY = 0;
	private int viewWidth = 1, viewHeight = 1;

	public VideoRenderer(Context context) {
		super();
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		super.onSurfaceChanged(unused, width, height);
		viewWidth = Math.max(width, 1);
		viewHeight = Math.max(height, 1);
	}

	/** The fitted picture's edges in clip space. */
	public void setTextureVertices(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		place();
	}

	public void setScale(float scale) {
		this.scale = scale;
		place();
	}

	/** Moves the picture with a drag of (dx, dy) pixels, never past its edges. */
	public void setShift(float dx, float dy) {
		shiftX += 2 * dx / viewWidth;
		shiftY -= 2 * dy / viewHeight;
		place();
	}

	private void place() {
		float maxX = Math.max(0, (right - left) / 2 * scale - 1);
		float maxY = Math.max(0, (top - bottom) / 2 * scale - 1);
		shiftX = Math.max(-maxX, Math.min(shiftX, maxX));
		shiftY = Math.max(-maxY, Math.min(shiftY, maxY));
		setQuad(left * scale + shiftX, right * scale + shiftX, top * scale + shiftY, bottom * scale + shiftY);
	}
}
