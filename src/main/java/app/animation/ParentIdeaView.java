/*
 * Draws a filled circle, optionally with a text label and a circular icon, and reports taps inside
 * that circle to a weakly held listener. Every constructor funnels into initialize, which fixes
 * the text box, a circle centre above and left of the view's origin, and a radius reaching just
 * past the box's far corner. Touches reach a GestureDetector through handleTouchEvent, and both
 * its callbacks test the touch against the circle. The view always measures to 140 by 120 dp.
 */
package app.animation;

import static app.view.compat.ViewCompatHelpers.createCircleBitmap;
import static app.view.compat.ViewCompatHelpers.distanceToPoint;
import static app.view.compat.ViewCompatHelpers.drawCenteredText;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brirolia.mindly.base.CompositeView;

import java.lang.ref.WeakReference;

import app.ui.Settings2;
import app.common.Logger2;

public class ParentIdeaView extends CompositeView {
    public int color, radius;
    public Bitmap icon;
    public Point center;
    public Rect bounds;
    public String label;
    public Paint fillPaint, textPaint;
    public interface ParentTapListener {
        void onTapped(ParentIdeaView pv);
    }
    /**
     * Weak, so this view does not keep the listener alive; get may return null even after
     * setDelegate.
     */
    public WeakReference<ParentTapListener> delegate;
    public GestureDetector gestureDetector;

    public ParentIdeaView(Bitmap image) {
        super(Settings2.context);
        initialize(null, image, Color.BLACK);
    }

    public final void initialize(String label, Bitmap image, int background) {

        setWillNotDraw(false);

        this.label = label;
        this.color = background;

        // Create drawing objects
        int left = Settings2.dpToPxScaled(6);
        int top = Settings2.dpToPxScaled(2);
        int width = Settings2.dpToPxScaled(96);
        int height = Settings2.dpToPxScaled(36);
        bounds = new Rect(left, top, left + width, top + height);
        // Both coordinates are negative, so the centre lies outside the view's top-left corner and
        // only the circle's lower-right part falls within the view's area.
        center = new Point(Settings2.dpToPxScaled(-34), Settings2.dpToPxScaled(-36));
        // radius is the distance from the center to the bottom right of the text bounds
        int xDist = bounds.right - center.x;
        int yDist = bounds.bottom - center.y;
        // At one pixel per dp the box corner is (102, 38) and the centre (-34, -36), so xDist 136
        // and yDist 74 give 154, then 156 after the 2 dp margin.
        radius = (int)Math.sqrt(xDist*xDist + yDist*yDist);
        radius += Settings2.dpToPxScaled(2);
        fillPaint = new Paint();

        if (image != null) {
            // fillPaint is handed to the helper, so it is reset before the fill settings below are
            // applied.
            icon = createCircleBitmap(image, radius, 0xFF424242, fillPaint, 0);
            fillPaint.reset();
        }

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);

        if (this.label != null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            if (textPaint != null) textPaint.setTextSize(Settings2.ptToPx(LayoutDrawable.getFontSize(ToolbarSize.CENTRAL)));
        }

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            public final boolean isInsideRadius(MotionEvent e) {
                return distanceToPoint(center, e.getX(), e.getY()) < radius;
            }
            // Touches starting outside the circle leave the down event unconsumed, since
            // GestureDetector reports onDown's result.
            @Override public boolean onDown(MotionEvent e) { return isInsideRadius(e); }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger2.buffer.write("ParentIdeaView", "Got single tap");
                // Taps outside the circle or without a live listener still return true but trigger
                // no callback.
                if (isInsideRadius(e) && delegate != null && delegate.get() != null) {
                    markGestureDetected();
                    delegate.get().onTapped(ParentIdeaView.this);
                }
                return true;
            }
        });

        // Force a new draw (e.g. the text might have changed)
        this.invalidate();
        // Force a re-layout as well
        this.requestLayout();

        Logger2.buffer.write("ParentIdeaView", "ParentIdeaView created with radius " + radius);
    }

    public Point getVisualOrigin() {
        CompositeView.CompositeLayoutParams params = (CompositeView.CompositeLayoutParams) getLayoutParams();
        // Circle centre in the parent's coordinates; the layout params must be
        // CompositeLayoutParams or the cast throws.
        return new Point(params.left + center.x, params.top + center.y);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    public ParentIdeaView copy() {
        // Passes the already processed icon, which the new view runs through createCircleBitmap
        // again; the delegate is not copied.
        return new ParentIdeaView(label, icon, color);
    }

    public ParentIdeaView(String label, int background) {
        super(Settings2.context);
        initialize(label, null, background);
    }

    public ParentIdeaView(String label, Bitmap image, int background) {
        super(Settings2.context);
        initialize(label, image, background);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        Logger2.buffer.write("ParentIdeaView", "ParentIdeaView:onMeasure");
        setMeasuredDimension(
                Settings2.dpToPxScaled(140), Settings2.dpToPxScaled(120));
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Recomputes the size from the current font size factor, so the label follows a changed
        // setting.
        if (textPaint!=null) textPaint.setTextSize(Settings2.ptToPx(LayoutDrawable.getFontSize(ToolbarSize.CENTRAL)));
        invalidate();
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger2.buffer.write("ParentIdeaView", "ParentIdeaView:onDraw");
        canvas.drawColor(Color.TRANSPARENT);
        // Circle first, then label, then icon on top, its bitmap placed at the circle's top-left
        // bounding corner.
        canvas.drawCircle(center.x, center.y, radius, fillPaint);
        if(label != null) drawCenteredText(canvas, bounds, label, textPaint);
        if(icon != null) canvas.drawBitmap(icon, center.x - radius, center.y - radius, fillPaint);
    }

    public void setDelegate(ParentTapListener delegate) {
        this.delegate = new WeakReference<ParentTapListener>(delegate);
    }
}
