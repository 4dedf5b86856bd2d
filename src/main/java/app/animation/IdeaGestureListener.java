package app.animation;

import android.graphics.Point;

import com.brirolia.mindly.base.IdeaView;

/**
 * canStartDrag lets the listener refuse a drag before onDragStart is sent.
 */
public interface IdeaGestureListener {
    void onDragStart(Point point);

    boolean canStartDrag();

    void onDragMove(Point point);

    void onDragEnd(Point point);

    void onDropOnto(IdeaView ideaView, Point point);
}
