/*
 * Animates a drill-down between two ring layouts using copies of the views. The constructor copies
 * the focus, the optional child and the outer ring views, and records each ring view's angle
 * around startCenter plus a start radius taken from the first ring view. applyProgress maps a
 * single progress value onto all interpolated state: focus position and scale, outerView scale,
 * child position, ring centre, radius and rotation. Because it reads endCenter, focusEndCenter,
 * childEndCenter, endRadius, startOffset, endOffset and outerView, these must be assigned before
 * requestPermission runs the movie for 0.3 s.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.brirolia.mindly.base.IdeaView;

import java.util.ArrayList;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.ui.Settings2;
import app.view.compat.ViewCompatHelpers;

public class SolarDrillMovieView extends TouchConsumingView {
    public Paint paint;

    /**
     * Index of the ring view used to measure the start radius, so outerViews must not be empty.
     */
    public static final int INITIAL_INDEX= 0;

    public ViewAnimation appearAnimation;

    public boolean reversed;

    /**
     * Holds the direction-adjusted, un-eased progress that onDraw uses for its fades.
     */
    public float progress;

    // start
    public Point startCenter;
    public Point childCenter;
    public Point focusCenter;
    public float startRadius;
    public float startOffset;

    // end
    public Point endCenter;
    public Point focusEndCenter;
    public Point childEndCenter;
    public float endRadius;
    public float endOffset;

    // current
    public Point currentCenter;
    public float currentRadius;

    public IdeaView focusView;
    public IdeaView outerView;
    public ParentIdeaView childView;
    public ArrayList<IdeaView> childViews;
    public ArrayList<Double> childAngles;

    public SolarDrillMovieView(final Point startCenter, ArrayList<IdeaView> outerViews, IdeaView focusViews, ParentIdeaView childViews) {
        super(Settings2.context);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setColor(Settings2.getGrayColor());

        setWillNotDraw(false);

        setClipChildren(false);

        this.startCenter = startCenter;

        this.focusView = focusViews.createCopy();
        focusCenter = focusViews.getOwnCenter();
        addView(this.focusView);

        if(childViews != null) {
            this.childView = childViews.copy();
            childCenter = childViews.getOwnCenter();
            addView(this.childView);
        }

        // The start radius is the distance from startCenter to the first ring view.
        startRadius = ViewCompatHelpers.distance(startCenter, outerViews.get(INITIAL_INDEX).getOwnCenter());

        this.childViews = new ArrayList<>();
        childAngles = new ArrayList<>();

        for (IdeaView ideaView : outerViews) {
            double angle = ViewCompatHelpers.angleBetween(startCenter, ideaView.getOwnCenter());

            childAngles.add(angle);
            IdeaView copy = ideaView.createCopy();
            this.childViews.add(copy);
            addView(copy);
        }

    }

    @Override
    public void requestPermission(final BooleanCallback callback) {

        ViewAnimation viewAnimation = new ViewAnimation() {
            @Override
            public void onFinished(boolean finished) {
                callback.onResult(finished);
            }

            @Override
            public void onUpdate(float p) {
                applyProgress(p);
                requestLayout();
            }
        };

        viewAnimation.duration = 0.3f;
        viewAnimation.start(this);
        appearAnimation = viewAnimation;

        // Applies the start state at once, so currentCenter is set before the first frame callback
        // or draw.
        applyProgress(0);
    }

    public final void applyProgress(float p) {
        float q = reversed ? 1 - p : p;

        progress = q;

        // Eases with a cosine curve: 0, 0.5 and 1 map to 0, 0.5 and 1, moving slowest at the ends.
        float e = ViewAnimation.easeInOut(q);

        int focusX= (int) ViewCompatHelpers.lerpClamped(focusCenter.x, focusEndCenter.x, e);
        int focusY= (int) ViewCompatHelpers.lerpClamped(focusCenter.y, focusEndCenter.y, e);
        setChildCenter(focusView, focusX, focusY);

        // The focus copy grows to twice its size as it moves.
        focusView.setScale(ViewCompatHelpers.lerpClamped(1, 2, e));

        // The outer view scales from 1 to the ratio of the central to the normal toolbar pixel
        // size; both sizes are divided as floats, so the ratio keeps its fraction.
        outerView.setScale(ViewCompatHelpers.lerpClamped(1, (float)ToolbarSize.CENTRAL.pxSize/(float)ToolbarSize.NORMAL.pxSize, e));


        if (childView != null) {
            int childX = (int) ViewCompatHelpers.lerpClamped(childCenter.x, childEndCenter.x, e);
            int childY = (int) ViewCompatHelpers.lerpClamped(childCenter.y, childEndCenter.y, e);
            setChildCenter(childView, childX, childY);
        }

        int dx = (int) ViewCompatHelpers.lerpClamped(startCenter.x, endCenter.x, e);
        int dy = (int) ViewCompatHelpers.lerpClamped(startCenter.y, endCenter.y, e);
        currentCenter = new Point(dx, dy);
        currentRadius = ViewCompatHelpers.lerpClamped(startRadius, endRadius, e);

        // diff is the rotation gained so far, from 0 at e = 0 to endOffset - startOffset at e = 1.
        // With startOffset 0.2, endOffset 0.8 and e 0.5, it is 0.3.
        float diff = ViewCompatHelpers.lerpClamped(startOffset, endOffset, e) - startOffset;

        for (int i = 0; i < childViews.size(); i++) {
            IdeaView ideaView= childViews.get(i);
            float endAngle = (float) childAngles.get(i).doubleValue() + diff;

            double angle = endAngle;

            double x = Math.cos(angle) * currentRadius;
            double y = Math.sin(angle) * currentRadius;

            // Ring copies are placed around the interpolated centre, not around startCenter.
            x = dx + x;
            y = dy + y;

            setChildCenter(ideaView, (int) x, (int) y);
        }
    }


    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        Logger2.buffer.write("SolarDrillMovieView", "Captured and IGNORED touchevent");
        // Every event is consumed while the movie is shown.
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        Logger2.buffer.write("SolarDrillMovieView", ">>onDetachedFromWindow: removing animations");
        super.onDetachedFromWindow();
        Logger2.buffer.write("SolarDrillMovieView", ">>cancelCurrentAnimations");
        if (appearAnimation != null) {
            // Cancelling calls the permission callback with false if the movie is still running.
            appearAnimation.cancel();
        }
        appearAnimation = null;
        Logger2.buffer.write("SolarDrillMovieView", "<<cancelCurrentAnimations");
        Logger2.buffer.write("SolarDrillMovieView", "<<onDetachedFromWindow");
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle and the child connector fade out as progress rises; progress is not eased
        // here.
        ViewCompatHelpers.setAlphaFraction(paint, 1- progress);
        canvas.drawCircle(currentCenter.x, currentCenter.y, currentRadius, paint);
        ViewCompatHelpers.setAlphaFraction(paint, 1- progress);

        if(childView != null) {
            canvas.drawLine(childView.getOwnXCenter(), childView.getOwnYCenter(), currentCenter.x, currentCenter.y, paint);
        }

        // The connector to outerView fades in while the others fade out.
        ViewCompatHelpers.setAlphaFraction(paint, progress);
        canvas.drawLine(outerView.getOwnXCenter(), outerView.getOwnYCenter(), currentCenter.x, currentCenter.y, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each axis falls back to 1000 px when the parent leaves it unspecified.
        int width = 1000;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = 1000;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, -width, 0);
        }
        setMeasuredDimension(width, height);
    }
}
