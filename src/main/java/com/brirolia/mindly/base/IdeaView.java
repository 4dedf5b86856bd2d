/*
 * Shows one idea or document summary as a planet that is drawn entirely by its background
 * drawable, and lets the user tap, double-tap or long-press-drag it. Data arrives through bindIdea
 * or bindModel, which fill the public fields and then call applyState to push them into the
 * drawable; code that sets the fields directly must call applyState itself. Touches go through
 * handleTouchEvent, which hit-tests against the drawable's radius and then feeds a GestureDetector
 * for taps and a LongTapDragDetector for drags. A drag places a DRAG-mode copy that follows the
 * finger, while the delegate's drag session receives the move, release and cancel events, and taps
 * are not forwarded while that session is set.
 */
package com.brirolia.mindly.base;

import app.animation.IdeaGestureListener;
import app.animation.LayoutDrawable;
import app.animation.LongTapDragDetector;
import app.animation.ToolbarSize;
import app.animation.ViewAnimation;
import app.common.DateUtils;
import app.common.Logger2;
import app.idea.list.DateLabels;
import app.model.Idea;
import app.model.IconImage;
import app.model.ThemeColor;
import app.persistence.DocumentSummary;
import app.ui.Settings2;
import app.ui.PlanetDrawable;
import app.ui.PlanetDrawable2;
import app.view.compat.ViewCompatHelpers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * View for displaying a small summary of an idea (planet).
 * A copy of it is also used as the view that follows the finger during a drag.
 */
public class IdeaView extends CompositeView {

    /**
     * Receives this view's taps and supplies its drag session; it is held through a weak
     * reference, so the owner must keep it alive for events to arrive.
     */
    public interface IdeaViewDelegate {

        public void onSingleTap(IdeaView ideaView);
        public void onDoubleTap(IdeaView ideaView);

        public IdeaGestureListener createDragSession(IdeaView ideaView);
    }

    public static final int ZERO = 0;

    /**
     * Compared by matchesIds; when bound from a DocumentSummary, groupId holds the summary's file
     * url.
     */
    public String ideaId;
    public String groupId;
    public boolean highlighted;
    public boolean isPinned;
    public IconImage iconSet;
    public boolean hasIcon;
    public boolean hasChildren;
    public String text;
    public Date startDate;
    public Date endDate;
    /**
     * Shown as the drawable's level; 0 makes applyState fall back to hasChildren.
     */
    public int childCount;
    public Bitmap image;
    public ThemeColor baseColor;

    /**
     * Renders the whole planet and also supplies the measured size and the touch radius.
     */
    public LayoutDrawable background;
    public ToolbarSize mode;
    /**
     * Both detectors stay null in DRAG mode, which is how handleTouchEvent recognises a drag copy.
     */
    public GestureDetector gestureDetector;
    public LongTapDragDetector dragHandler;

    /**
     * Weak, so get() may return null once the delegate is gone.
     */
    public WeakReference<IdeaViewDelegate> delegate;
    /**
     * Non-null only from a successful drag start until its release or cancel; while set, taps are
     * not forwarded to the delegate.
     */
    public IdeaGestureListener dragSession;
    /**
     * When true the drawable is drawn hovered and touch-downs are refused.
     */
    public boolean shadowMode;

    /**
     * Picks the drawable for the mode and, for every mode except DRAG, wires up the drag detector
     * and the tap detector; a DRAG view only displays.
     */
    public IdeaView(ToolbarSize mode) {
        super(Settings2.context);
        this.mode = mode;

        // The tablet home layout uses its own drawable
        if (mode == ToolbarSize.HOME_TABLET) {
            this.background = new PlanetDrawable2();
        }
        else {
            this.background = new PlanetDrawable(this.mode);
        }
        this.background.idea = null;
        this.setBackground(this.background);

        if (this.mode != ToolbarSize.DRAG) {
            this.dragHandler = new LongTapDragDetector();
            this.dragHandler.delegate = new LongTapDragDetector.LongTapDelegate() {

                @Override
                public CompositeView findTarget() {
                    IdeaView.this.markGestureDetected();

                    IdeaView.this.dragSession = IdeaView.this.delegate.get().createDragSession(IdeaView.this);
                    if (!IdeaView.this.dragSession.canStartDrag()) {
                        // Operation is not possible
                        return null;
                    }
                    else {
                        final Point location = IdeaView.this.screenCenterLocation();
                        final IdeaView iv = IdeaView.this.createDragCopy();
                        iv.measure(
                                MeasureSpec.makeMeasureSpec(IdeaView.this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(IdeaView.this.getMeasuredHeight(), MeasureSpec.EXACTLY)
                        );

                        IdeaView.this.superView().addView(iv);

                        // The copy takes this view's scale and screen centre, so it starts exactly
                        // on top of the original.
                        iv.setScale(IdeaView.this.getScaleX());
                        iv.setCenterLocation(location);

                        // The session learns about the copy and its start point before any move
                        // event is forwarded.
                        IdeaView.this.dragSession.onDropOnto(iv, location);

                        return iv;
                    }
                }

                @Override
                public void onDragMove(Point location) {
                    if (IdeaView.this.dragSession != null) {
                        IdeaView.this.dragSession.onDragMove(location);
                    }
                }

                @Override
                public void onDragRelease(Point location) {
                    Logger2.buffer.write("IdeaView", ">>dragGestureDone");
                    if (IdeaView.this.dragSession != null) {
                        // Release ends through onDragEndedInDock and cancel through onDragEnd;
                        // both clear the session so taps are delivered again.
                        IdeaView.this.dragSession.onDragEndedInDock(location);
                        IdeaView.this.dragSession = null;
                    }
                }

                @Override
                public void onDragCancel(Point location) {
                    Logger2.buffer.write("IdeaView", ">>dragGestureCancel");
                    if (IdeaView.this.dragSession != null) {
                        IdeaView.this.dragSession.onDragEnd(location);
                        IdeaView.this.dragSession = null;
                    }
                }
            };

            GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
                // Returning true makes gestureDetector.onTouchEvent return true for ACTION_DOWN,
                // so handleTouchEvent reports the down as consumed.
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap (MotionEvent e) {
                    Logger2.buffer.write("IdeaView", ">>onDoubleTap: in (mGestureDetector)");

                    if (IdeaView.this.dragSession == null && IdeaView.this.delegate != null && IdeaView.this.delegate.get() != null) {
                        IdeaView.this.markGestureDetected();
                        IdeaView.this.delegate.get().onDoubleTap(IdeaView.this);
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Logger2.buffer.write("IdeaView", ">>onSingleTapConfirmed: in (mGestureDetector)");

                    if (IdeaView.this.dragSession == null && IdeaView.this.delegate != null && IdeaView.this.delegate.get() != null) {
                        IdeaView.this.markGestureDetected();
                        IdeaView.this.delegate.get().onSingleTap(IdeaView.this);
                    }
                    return true;
                }
            };
            this.gestureDetector = new GestureDetector(this.getContext(), listener);
            // Long presses are left to dragHandler, which turns them into drags.
            this.gestureDetector.setIsLongpressEnabled(false);
        }
    }

    public IdeaView createCopy() {
        Logger2.buffer.write("IdeaView", ">>createCopy");

        return this.copy(false);
    }

    public IdeaView createDragCopy() {
        Logger2.buffer.write("IdeaView", ">>createCopyForDrag");

        return this.copy(true);
    }

    /**
     * Copies only the data fields, so the copy starts without a delegate and unshadowed; a drag
     * copy gets DRAG mode and therefore no touch handling.
     */
    public IdeaView copy(boolean dragCopy) {
        Logger2.buffer.write("IdeaView", ">>createCopy");

        IdeaView copy = new IdeaView(dragCopy ? ToolbarSize.DRAG : this.mode);
        copy.ideaId = this.ideaId;
        copy.groupId = this.groupId;
        copy.text = this.text;
        copy.baseColor = this.baseColor;
        copy.image = this.image;
        copy.iconSet = this.iconSet;
        copy.hasIcon = this.hasIcon;
        copy.isPinned = this.isPinned;
        copy.highlighted = this.highlighted;
        copy.hasChildren = this.hasChildren;
        copy.childCount = this.childCount;
        copy.startDate = this.startDate;
        copy.endDate = this.endDate;

        copy.applyState();

        return copy;
    }

    public boolean matchesIds(String groupId, String ideaId) {
        // Compares case-insensitively; the stored ids are the receivers, so both must be non-null.
        return this.groupId.equalsIgnoreCase(groupId) && this.ideaId.equalsIgnoreCase(ideaId);
    }

    /**
     * Press feedback that animates the scale down and back up to 1.0 over a duration of 0.2.
     */
    public void startTapAnimation() {
        Logger2.buffer.write("IdeaView", ">>startTapAnimation");

        ViewAnimation animation = new ViewAnimation() {
            @Override
            public void onFinished(boolean didEndNormally) {
                Logger2.buffer.write("IdeaView", "--startTapAnimation: onAnimationEnd, didEndNormally=" + didEndNormally);
            }

            @Override
            public void onUpdate(float progress) {
                // Progress is decelerated first; interpolated values below 0.5 take the 0.99 to
                // 0.95 range and the rest the 0.95 to 1.0 range, so the view ends at full size.
                float interpolation = new DecelerateInterpolator().getInterpolation(progress);
                // Shrink slightly, then grow back to full size
                if (interpolation < 0.5f) {
                    IdeaView.this.setScale(ViewCompatHelpers.lerpClamped(0.99f, 0.95f, interpolation));
                }
                else {
                    IdeaView.this.setScale(ViewCompatHelpers.lerpClamped(0.95f, 1.0f, interpolation));
                }
            }
        };
        animation.duration = 0.2f;
        animation.start(this);
    }

    public void setShadowMode(boolean shadowMode) {
        // Skipping an unchanged value avoids a redundant applyState and redraw.
        if (this.shadowMode == shadowMode) {
            return;
        }
        this.shadowMode = shadowMode;

        this.applyState();
    }

    /**
     * Pushes every display field into the drawable and redraws; hasIcon selects the Icon
     * indicator, and the drawable's animating flag is set only in DRAG mode.
     */
    public final void applyState() {
        this.background.text = this.text;
        this.background.style = this.iconSet;
        this.background.animationMode = this.hasIcon ? PlanetDrawable.Indicator.Icon : PlanetDrawable.Indicator.None;
        this.background.enabled = this.isPinned;
        this.background.hasWebLink = this.highlighted;
        this.background.idea = this.baseColor;
        this.background.bitmap = this.image;
        this.background.hovered = this.shadowMode;
        this.background.animating = this.mode == ToolbarSize.DRAG;

        // A null date clears the drawable's date text.
        this.background.title = null;
        this.background.subtitle = null;
        // startDate uses the shared absolute date format, endDate a relative label.
        if (this.startDate != null) {
            this.background.title = DateUtils.INSTANCE.dateFormat.format(this.startDate);
        }
        if (this.endDate != null) {
            String modDate = DateLabels.Companion.formatRelative(this.endDate);
            // The relative label is capped at 10 characters: a 14-character label keeps its first
            // 10, and one of 10 or fewer is kept whole.
            if (modDate.length() >= 10) {
                modDate = modDate.substring(0, 10);
            }
            this.background.subtitle = modDate;
        }

        // Level example: childCount 7 gives 7; with childCount 0 it is 1 if hasChildren, otherwise
        // 0.
        if (this.childCount > 0) {
            this.background.level = this.childCount;
        }
        else {
            this.background.level = this.hasChildren ? 1 : 0;
        }

        this.invalidate();
    }

    /**
     * Clears childCount and both dates, so a reused view shows no counts or dates left over from a
     * document summary.
     */
    public void bindIdea(String groupId, Idea planet) {
        this.groupId = groupId;
        this.ideaId = planet.identifier;
        this.text = planet.getText();
        this.iconSet = planet.getIconSet();
        this.hasIcon = planet.hasIcon();
        this.isPinned = planet.isPinned();
        this.highlighted = planet.isHighlighted();
        this.baseColor = planet.getBaseColor();
        this.image = planet.getBitmap();
        this.hasChildren = planet.hasChildren();
        this.childCount = 0;
        this.startDate = null;
        this.endDate = null;

        this.applyState();
    }

    /**
     * Maps a summary onto the same fields: the file url acts as groupId, isLocked drives the icon
     * indicator, hasPreview drives highlighted, and nodeCount gives both hasChildren and the
     * level.
     */
    public void bindModel(DocumentSummary planet) {
        this.groupId = planet.fileUrl;
        this.ideaId = planet.identifier;
        this.text = planet.title;
        this.iconSet = planet.settings;
        this.hasIcon = planet.isLocked;
        this.isPinned = false;
        this.highlighted = planet.hasPreview;
        this.baseColor = planet.summary;
        this.image = planet.thumbnail;
        this.hasChildren = planet.nodeCount > 0;
        this.childCount = planet.nodeCount;
        this.startDate = planet.dateCreated;
        this.endDate = planet.dateModified;

        this.applyState();
    }

    /**
     * Wrapped weakly, so this view never keeps its delegate alive.
     */
    public void setDelegate(IdeaViewDelegate delegate) {
        this.delegate = new WeakReference<IdeaViewDelegate>(delegate);
    }

    /**
     * Returns false without running either detector when there is no delegate or the view is a
     * DRAG copy.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (this.delegate == null) {
            return false;
        }

        if (this.gestureDetector == null) {
            // Drag mode
            return false;
        }

        // Ignore touches outside the planet's radius, and all touches in shadow mode
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit test runs only on the down event: the touch counts if its raw screen point
            // lies within the drawable's level size of the screen centre, e.g. a down 50 px from
            // the centre with radius 60 is inside; later events of the gesture skip the test.
            Point c = this.screenCenterLocation();
            float r = this.background.getLevelSize();
            boolean inside = ViewCompatHelpers.distanceToPoint(c, event.getRawX(), event.getRawY()) <= r;
            Logger2.buffer.write("IdeaView", "--pointInside:  inside = " + inside + " because c=" + c + ", x=" + event.getRawX() + ", y=" + event.getRawY() + ", radius" + r);

            if (!inside) {
                return false;
            }

            if (this.shadowMode) {
                return false;
            }
        }

        boolean consumed = false;

        final ToolbarSize mode = this.mode;
        // Taps work in NORMAL, CENTRAL and home layouts, drags only in NORMAL and home layouts, so
        // a CENTRAL view cannot be dragged.
        if (mode == ToolbarSize.NORMAL || mode == ToolbarSize.CENTRAL || mode.isHomeLayout()) {
            consumed = this.gestureDetector.onTouchEvent(event);
        }
        if (this.mode == ToolbarSize.NORMAL || this.mode.isHomeLayout()) {
            // The drag handler is called before consumed is consulted, so it sees every event even
            // when the tap detector already consumed it.
            consumed = (this.dragHandler != null && this.dragHandler.handleTouchEvent(event)) || consumed;
        }

        return consumed;
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // Redraws on activation only when the drawable reports being collapsed.
        if (this.background.isCollapsed()) {
            this.invalidate();
        }
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes from the drawable's intrinsic size; the incoming specs are ignored.
        this.setMeasuredDimension(
            this.background.getIntrinsicWidth(),
            this.background.getIntrinsicHeight()
        );
    }

    @Override
    public String toString() {
        return "IdeaView[hasText:'"+(this.text != null)+"' isNull(image)="+(this.image == null)+" baseColor="+this.baseColor+"]";
    }
}
