/*
 * Composite view that writes a log entry when attached to a window and when focus changes, then
 * defers to the superclass for the actual handling.
 */
package app.animation;

import android.content.Context;
import android.graphics.Rect;

import com.brirolia.mindly.base.CompositeView;

import app.common.Logger2;
import app.text.Strings;

/** Subclass of CompositeView that logs attach and focus events
 */
public class LoggingView extends CompositeView {
    public LoggingView(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        // Uses the runtime class name, so subclasses are logged under their own names while
        // sharing one log tag.
        Logger2.buffer.write("LoggingCompositeView", Strings.newBuilder(">>onAttachedToWindow(").append(getClass().getSimpleName())
                .append(")").toString());
        super.onAttachedToWindow();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Logger2.buffer.write("LoggingCompositeView", Strings.newBuilder(">>onFocusChanged(").append(getClass().getSimpleName())
                .append(")")
                .append(" gainFocus=").append(gainFocus)
                .toString());
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
