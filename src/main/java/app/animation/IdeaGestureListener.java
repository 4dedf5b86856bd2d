package app.animation;

import android.graphics.Point;

import com.brirolia.mindly.base.IdeaView;

/**
 * canStartDrag lets the listener refuse a drag before onDropOnto is sent.
 */
public interface IdeaGestureListener {
    void onDragEndedInDock(Point point);

    boolean canStartDrag();

    void onDragMove(Point point);

    void onDragEnd(Point point);

    void onDropOnto(IdeaView ideaView, Point point);
}
