/*
 * Event carrying one zoom factor, which defaults to 0.0f until the constructor replaces it.
 */
package com.renriza.seedonkandroid.events;

public class CCZoomFactorEvent {
    private float mZoomFactor = 0.0f;

    public CCZoomFactorEvent(float zoomFactor) {
        mZoomFactor = zoomFactor;
    }

    public float getZoomFactor() {
        return mZoomFactor;
    }
}
