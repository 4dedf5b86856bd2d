/*
 * Delayed action that starts a drag on a LongTapDetector once a press has lasted long enough. It
 * captures the start time, point and event of the touch that scheduled it. When it runs, it
 * compares that start time with the detector's current touch start, so a runnable left over from
 * an earlier touch does nothing.
 */
package app.gesture;

import android.graphics.Point;
import android.view.MotionEvent;

import com.brirolia.mindly.library.components.LongTapDetector;

public final class LongTapRunnable implements Runnable {
    public final LongTapDetector instance;
    /**
     * Start time of the scheduling touch, compared against the detector's current touch start in
     * run.
     */
    public final long startTime;
    public final Point p;
    public final MotionEvent e;

    public LongTapRunnable(LongTapDetector instance, long startTime, Point p, MotionEvent e) {
        super();
        this.instance = instance;
        this.startTime = startTime;
        this.p = p;
        this.e = e;
    }

    @Override
    public final void run() {
        // Only start the drag while the touch that scheduled this runnable is still the current one.
        if (instance.getMDelegate() != null
                && instance.getMStartPoint() != null
                && !instance.getMDragStarted()
                && instance.getMStartTouchTimeMillis() == startTime) {
            instance.startDrag(p, e);
        }
    }
}
