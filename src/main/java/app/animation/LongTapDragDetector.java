package app.animation;

import static app.view.compat.ViewCompatHelpers.addPoints;
import static app.view.compat.ViewCompatHelpers.distance;
import static app.view.compat.ViewCompatHelpers.getRawTouchPoint;

import android.graphics.Point;
import android.view.MotionEvent;

import com.brirolia.mindly.base.CompositeView;

import app.ui.Settings2;
import app.common.Logger2;
import app.common.ThreadQueue;

/** Class that detects a long tap followed by a drag off the start point
 * Generates long tap, drag and release events
 */
public class LongTapDragDetector {

    /**
     * Null means no touch is in progress. The delayed long-tap callback checks this before
     * starting a drag.
     */
    public Point lastTouch;
    /**
     * Also identifies the touch. The delayed callback compares it with the event time it captured,
     * so a callback left over from an earlier touch does nothing.
     */
    public long downTime;
    // Maximum movement in pixels before a touch no longer counts as a long tap
    public int touchSlop;
    public CompositeView draggedView;
    public boolean dragging;
    /** Offset between the touch point and the centre of the dragged view, in view space, corrected for scale */
    public Point dragOffset;

    public interface LongTapDelegate {
        void onDragCancel(Point point);
        void onDragMove(Point point);
        void onDragRelease(Point point);

        /** Call this when we are notified that the user finger goes down sufficiently long for this to be a long tap
         * Keep track of the view visible under the finger and return it here so we can pick it up
         * @return - the view to be dragged (null if nothing)
         */
        CompositeView findTarget();
    }

    public LongTapDelegate delegate;

    public LongTapDragDetector() {
        // The default slop is 10 dp converted to pixels.
        this(Settings2.dpToPxScaled(10));
    }

    public LongTapDragDetector(int slop) {
        Settings2.ensureInitialized();
        this.touchSlop = slop;
    }

    /** Transform a point from screen to draggedView content space
     */
    public final Point toContentSpace(Point screenPoint) {
        // Adjust the dragged/dropped point to the centre of the dragged view to allow for where the user picked it up
        return addPoints(screenPoint, scaledBy(dragOffset, draggedView.getScaleX()));
    }


    /** Process a touch event. We are treating this as a special purpose GestureDetector
     * A drag starts once the finger has stayed down long enough without moving further than the touch slop
     * @param ev - the touch event to process
     * @return - true if the event was consumed
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final int pointerIndex = ev.getActionIndex();

        if (delegate==null) {
            Logger2.logWarning("LongTapAndDragGestureDetector", "--handleTouchEvent: ERROR: this should never happen - we must have delegate if we are asked to handle events");
            return false;
        }

        Point pos = getRawTouchPoint(ev);

        long eventTime = ev.getEventTime();

        // Cancel and up both end the gesture and clear state. Only cancel reports the event as not
        // consumed.
        if (action==MotionEvent.ACTION_CANCEL) {
            if (dragging) delegate.onDragCancel(toContentSpace(pos));
            reset();
            return false;
        }
        else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_OUTSIDE) {
            if (dragging) delegate.onDragRelease(toContentSpace(pos));
            reset();
            return true;
        }
        else if (action==MotionEvent.ACTION_DOWN) {
            // Only a single-finger touch can start a long tap.
            if (ev.getPointerCount()==1) {
                lastTouch = pos;
                downTime = eventTime;

                // Schedule a long tap event time
                final Point point = pos;
                ThreadQueue.postToMainDelayed(170, new Runnable() {
                    @Override
                    public void run() {
                        if (delegate==null) return;
                        // If we have no touch point captured the touch has already been reset
                        if (lastTouch==null) return;
                        // If we are not yet into a drag and this is still the same touch
                        // then start treating this like a drag
                        if (!dragging && downTime==eventTime) startDrag(point);
                    }
                });
                return true;
            } else {
                // Easiest to cancel the drag if more than one finger involved
                reset();
                return false;
            }
        }
        else {
            // Moves
            if (!dragging && lastTouch!=null) {
                // The slop is checked only before a drag starts. Once dragging, movement is
                // unlimited.
                double movement = distance(lastTouch, pos);
                if (movement> touchSlop) {
                    reset();
                    return false;
                }
                // A move that arrives more than 180 ms after the touch went down also starts the
                // drag, in case the delayed callback has not run yet.
                if (eventTime-downTime>180L) startDrag(pos);
            }
            // Moves are consumed even when no touch is being tracked.
            if (dragging) delegate.onDragMove(toContentSpace(pos));
            return true;
        }
    }

    /**
     * Nulling lastTouch and zeroing downTime also makes any pending delayed callback do nothing.
     */
    public final void reset() {
        lastTouch = null;
        draggedView = null;
        dragOffset = null;
        downTime = 0;
        dragging  = false;
    }

    public final void startDrag(Point pos) {
        // If the delegate finds no target, no drag starts and all state is cleared.
        draggedView = delegate.findTarget();
        // Reset and return if we end up with no dragged view
        if (draggedView==null) {
            reset();
            return;
        }
        // Compute drag offset
        Point viewCenter = draggedView.screenCenterLocation();
        dragging = true;
        // The drag offset is the vector from the dragged point to the center of the view it started on
        // 1) find the offset in actual pixels
        dragOffset = new Point(viewCenter.x-pos.x,viewCenter.y-pos.y);
        // 2) correct for the scale
        dragOffset = scaledBy(dragOffset, 1/draggedView.getScaleX());
    }

    /**
     * The point with both coordinates multiplied by factor, truncated to whole pixels.
     */
    public static Point scaledBy(Point p, float factor) {
        return new Point((int) (p.x * factor), (int) (p.y * factor));
    }
}
