package com.renriza.seedonkandroid.util;

import android.view.MotionEvent;

import com.renriza.im.MyGLRenderer;

/**
 * Client-side (digital) pan and zoom of the GL video view: shows a part of the decoded frame by
 * rewriting, in place, the texture coordinates the renderer draws with (MyGLRenderer's
 * getCoordVertices, order {left,bottom, right,bottom, left,top, right,top}, texture row 0 at the
 * top of the frame, {0,1, 1,1, 0,0, 1,0} for the full frame).
 *
 * The state is static and shared: zoomFloat (1x to 8x) and the pan offset moveX/moveY (texture
 * units from the frame's centre; positive shows more of the right/bottom) are written by the
 * view's gestures on the UI thread. On every draw (GL thread) transctPTZ works out the visible
 * window, keeping it inside the frame; when the offset goes past an edge (e.g. after zooming out)
 * it leaves the correction in moveXFix/moveYFix, which the view adds to moveX/moveY when the next
 * touch starts.
 */
public class DigitalPTZUtil {

    public static final float MIN_ZOOM = 1.0f;
    public static final float MAX_ZOOM = 8.0f;

    /**
     * True while the picture shows a zoomed-in part of the frame (set on every draw).
     */
    public static volatile boolean isDigitalPTZ = false;
    public static volatile float zoomFloat = MIN_ZOOM;
    public static volatile float moveX = 0.0f;
    public static volatile float moveY = 0.0f;
    public static volatile float moveXFix = 0.0f;
    public static volatile float moveYFix = 0.0f;

    private float[] mCoordVertices;

    /**
     * A new video view starts on the whole frame.
     */
    public DigitalPTZUtil() {
        zoomFloat = MIN_ZOOM;
        moveX = 0.0f;
        moveY = 0.0f;
        moveXFix = 0.0f;
        moveYFix = 0.0f;
    }

    /**
     * @param coordVertices the renderer's texture coordinates, changed in place from now on
     */
    public void setCoordVertices(float[] coordVertices) {
        mCoordVertices = coordVertices;
    }

    public float[] getCoordVertices() {
        return mCoordVertices;
    }

    /**
     * @return the current pan offset {moveX, moveY}
     */
    public static float[] getOffset() {
        return new float[]{moveX, moveY};
    }

    /**
     * Converts a finger move in pixels to texture units at the current zoom, so that the picture
     * follows the finger.
     *
     * @param moveDelta the move in pixels
     * @param viewSize  the view's width (horizontal move) or height (vertical move) in pixels
     */
    public static float getDigitalMoveSize(int moveDelta, int viewSize) {
        if (viewSize <= 0) {
            return 0.0f;
        }
        return (float) moveDelta / viewSize / clampZoom(zoomFloat);
    }

    /**
     * @return the distance in pixels between the first two pointers of the event, the starting
     * spread of a pinch; 0 with fewer than two pointers
     */
    public float getPrevDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0.0f;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Rewrites the texture coordinates for the current zoom and the given pan offset, kept inside
     * the frame. Called by the renderer before each draw.
     *
     * @param offset {x, y} pan offset, as from getOffset()
     */
    public void transctPTZ(float[] offset) {
        if (mCoordVertices == null || offset == null || offset.length < 2) {
            return;
        }
        float zoom = clampZoom(zoomFloat);
        float half = 0.5f / zoom;
        float maxOffset = 0.5f - half;

        float x = clamp(offset[0], -maxOffset, maxOffset);
        float y = clamp(offset[1], -maxOffset, maxOffset);
        moveXFix = x - offset[0];
        moveYFix = y - offset[1];

        float left = 0.5f + x - half;
        float right = 0.5f + x + half;
        float top = 0.5f + y - half;
        float bottom = 0.5f + y + half;

        MyGLRenderer.setRect(mCoordVertices, left, right, top, bottom);

        isDigitalPTZ = zoom > MIN_ZOOM;
    }

    private static float clampZoom(float zoom) {
        return clamp(zoom, MIN_ZOOM, MAX_ZOOM);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
