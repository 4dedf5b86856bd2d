/*
 * Passes every touch to a pinch detector and a gesture detector, which both edit the shared zoom
 * matrix and install it as the image matrix. The first pinch or drag goes through startZooming,
 * which copies the matrix ImageView computed for the current scale type and switches to MATRIX, so
 * the picture does not jump. A double tap returns to FIT_CENTER, and the next gesture copies the
 * fitted matrix again.
 */
package com.brirolia.mindly.base;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that the user can pinch to zoom and drag to pan; a double tap fits the image again.
 * It shows the image with the given scale type until the first gesture.
 */
public class TouchImageView extends ImageView {

    public final Matrix zoom = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startZooming();
                // Scaling around the focus point keeps the spot between the fingers in place.
                zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startZooming();
                // The distances are the previous position minus the current one, so they are
                // negated to make the image follow the finger.
                zoom.postTranslate(-distanceX, -distanceY);
                setImageMatrix(zoom);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }
        });
    }

    /**
     * Continues from what is shown now: the fitted image's matrix becomes the zoom matrix.
     */
    public void startZooming() {
        if (getScaleType() != ScaleType.MATRIX) {
            zoom.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true for every event, including the first down, keeps the rest of each gesture
        // coming to this view.
        return true;
    }
}
