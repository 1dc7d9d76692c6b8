package com.ixviren.util.photoview.gestures;

import android.view.MotionEvent;

/**
 * Generic interface for a Gesture Detector. Can be used to implement
 * custom gestures or used for basic touch events.
 */
public interface GestureDetector {

    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the OnGestureListener supplied.
     * @param event
     */
    public boolean onTouchEvent(MotionEvent event);

    /**
     * Set a new gesture listener
     */
    public void setOnGestureListener(OnGestureListener onGestureListener);

    /**
     * Return true, if the user is scaling (using multi fingers)
     * @return true / false
     */
    public boolean isScaling();

}
