package com.ixviren.util.photoview.gestures;

/**
 * Listens for gestures performend on an view, started from an
 * GestureDetector
 */
public interface OnGestureListener {

    /**
     * Event triggered when the user dragged around
     * @param x The horizontal component
     * @param y The vertical component
     */
    public void onDrag(float x, float y);

    /**
     * Event triggered when the user did a fling gesture
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    /**
     * Event triggered when the user scaled around
     * @param scaleFactor The relational scale change factor
     * @param focusX The pixel coordinate on the x axis where the scale center is
     * @param focusY The pixel coordinate on the y axis where the scale center is
     */
    public void onScale(float scaleFactor, float focusX, float focusY);

}
