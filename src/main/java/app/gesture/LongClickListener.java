/*
 * Callback for a long press, receiving the touch point, the gesture state and the originating
 * motion event.
 */
package app.gesture;

import android.graphics.Point;
import android.view.MotionEvent;

import com.brirolia.mindly.library.generated.GestureState;

public interface LongClickListener {
    void OnLongClickEvent(Point p, GestureState g, MotionEvent e);
}
