/*
 * A GL surface that renders video through a VideoRenderer on demand and lets the user pan and
 * pinch-zoom it. init sets up ES 2.0 rendering only when the device reports support. setVideoSize
 * stores the video dimensions, and each later surface change recomputes the aspect-ratio scaling
 * from them. Touch drags and scale gestures update the renderer's shift and scale, and each update
 * is followed by requestRender.
 */
package com.renriza.seedonkandroid.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

public class VideoGLSurfaceView extends GLSurfaceView {

	public static final String TAG = "VideoPlayer";
	private boolean isES2Supported;
	
	private VideoRenderer mRenderer;
	private int mVideoWidth;
	private int mVideoHeight;
	
	private ScaleGestureDetector mScaleDetector;
	/**
	 * This is off by default, so touches are not consumed until it is enabled.
	 */
	private boolean mIsZoomAndPanEnabled = false;
	
	private float mPreviousX;
	private float mPreviousY;
	
	float mScaleX = 1.0f;
	float mScaleY = 1.0f;
	private float mScaleFactor = 1.0f;
	
	
	public void setZoomAndPanEnabled(boolean value) {
		mIsZoomAndPanEnabled = value;
	}
	
	public VideoGLSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public VideoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		ActivityManager activityManager =
		        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();   
		// reqGlEsVersion packs the major version in the high 16 bits, so 0x20000 means ES 2.0.
		isES2Supported = configurationInfo.reqGlEsVersion >= 0x20000;
		if (isES2Supported) {
			mRenderer = new VideoRenderer(context);
			setEGLContextClientVersion(2);
			setRenderer(mRenderer);
			// Frames are drawn only when requestRender is called, not continuously.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		} else {
			Log.d(TAG, "2.0 not supported");
		}
		
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}
	
	public VideoRenderer getRenderer() {
		return mRenderer;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		// Skips recomputation until setVideoSize has supplied both dimensions, because
		// setVideoSize itself does not recompute.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			updateTedtureViewSize(mVideoWidth, mVideoHeight);
		}
	}

	public void setVideoSize(int videoWidth, int videoHeight) {
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
	}
	
	public void updateTedtureViewSize(int videoWidth, int videoHeight)
	{
		float viewWidth =getWidth();
		float viewHeight=getHeight();
		float factWidth	= viewWidth / videoWidth;
		float scaledHeight = videoHeight * factWidth;
		float factHeight = viewHeight/videoHeight;
		float scaledWidth = videoWidth * factHeight;
		// mScaleY always equals 1/mScaleX, so exactly one branch below runs unless the aspect
		// ratios match. For example, with a 1080x1920 view and 1920x1080 video: factWidth is
		// 0.5625, scaledHeight is 607.5, scaledWidth is about 3413, mScaleX is about 3.16 and
		// mScaleY is about 0.32. The first branch then passes ±3.16 as the first vertex pair and
		// resets mScaleY to 1.
		mScaleX = scaledWidth / viewWidth;
		mScaleY = scaledHeight/viewHeight;

		if (mScaleX > 1) {
			mRenderer.setTextureVertices(-mScaleX, mScaleX, +1, -1);
			mScaleY = 1;
		}

		if (mScaleY > 1) {
			mRenderer.setTextureVertices(-1, +1, mScaleY, -mScaleY);
			mScaleX = 1;
		}
		Log.d(TAG, "factW: " + factWidth + " factH " + factHeight
				+ " scaledW: " + scaledWidth + " scaledH: " + scaledHeight
				+ " viewW: " + viewWidth + " viewH: " + viewHeight + " scaleX: " + mScaleX + " scaleY: "
				+ mScaleY);
	}
    
	    @Override
	    public boolean onTouchEvent(MotionEvent e) {

	    	if (!mIsZoomAndPanEnabled) {
	    		return false;
	    	}
	    	
	        float x = e.getX();
	        float y = e.getY();	    	
	    	switch (e.getAction()) {

	        case MotionEvent.ACTION_MOVE:
	            float dx = x - mPreviousX;
	            float dy = y - mPreviousY;

	            mRenderer.setShift(dx, dy);
	            
	            requestRender();
	    	}

	        // These are updated on every action, including down, so the first move's delta is
	        // measured from the touch-down point.
	        mPreviousX = x;
	        mPreviousY = y;
	        
	        mScaleDetector.onTouchEvent(e);
	        
	        // Returning true consumes the down event, so the rest of the gesture is delivered
	        // here.
	        return true;
	    }

	    private class ScaleListener extends
	                    ScaleGestureDetector.SimpleOnScaleGestureListener {
	    	
	    	@Override
	    	public boolean onScale(ScaleGestureDetector detector) {
	    		
	    		mScaleFactor *= detector.getScaleFactor();
	    		// The running product is clamped to the range 1 to 5. For example, 4 times 1.5
	    		// gives 6, which is stored as 5.
	    		mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 5.0f));
	    		
	    		mRenderer.setScale(mScaleFactor);

	    		requestRender();
	    		
	    		Log.d("Scale", "ScaleFactor: " + mScaleFactor);
	    		
	    		return true;
	    	}
	    }
}
