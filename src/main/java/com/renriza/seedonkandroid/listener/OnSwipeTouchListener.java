package com.renriza.seedonkandroid.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns horizontal flings into onSwipeLeft/onSwipeRight and a double tap into
 * onDoubleTapEventWrapper. Subclasses override the callbacks they need; each returns whether it
 * handled the gesture, and the defaults do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    // A fling counts as a swipe past this distance (px) and speed (px/s), and when it is more
    // horizontal than vertical.
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onDoubleTapEventWrapper() {
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The gesture must be claimed on ACTION_DOWN to receive the fling and double tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return onDoubleTapEventWrapper();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                return diffX > 0 ? onSwipeRight() : onSwipeLeft();
            }
            return false;
        }
    }
}
