/*
 * Animates a ring of view copies that slides from one centre to another while its radius and
 * angles change. Set-up has two steps, both needed before requestPermission. setupViews copies the
 * focus, optional child and ring views and records the start centre, radius and angles.
 * prepareLayout records the target centre, end radius, the focus end position and the target
 * angles. requestPermission applies the start state and then drives applyProgress for 0.3 s.
 * Positions follow progress linearly, while radius and angles follow its square, so those changes
 * start slowly.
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

public class SolarExtensionMovieView extends TouchConsumingView {
    public Paint paint;

    public static final int INITIAL_INDEX = 0;

    public ViewAnimation appearAnimation;

    public boolean reversed;

    public float progress;

    // start
    public Point startCenter;
    public Point childCenter;
    public Point focusCenter;
    public float startRadius;
    /**
     * One angle per ring copy, kept in the same order as the copies.
     */
    public ArrayList<Double> childAngles;

    // end
    public Point endCenter;
    public Point targetCenter;
    public float endOffset;
    /**
     * Must have at least as many entries as childAngles, because applyProgress indexes both lists
     * by i.
     */
    public ArrayList<Double> targetAngles;

    // current
    public Point currentCenter;
    public float currentRadius;

    public IdeaView focusView;
    public ParentIdeaView childView;
    public ArrayList<IdeaView> childViews;
    /**
     * Only the paint and view flags are set up here; the views and geometry come from setupViews
     * and prepareLayout.
     */
    public SolarExtensionMovieView() {
        super(Settings2.context);

        paint= new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setColor(Settings2.getGrayColor());

        setWillNotDraw(false);

        setClipChildren(false);
    }

    @Override
    public void requestPermission(final BooleanCallback callback) {

        ViewAnimation viewAnimation= new ViewAnimation() {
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

        applyProgress(0);
    }

    public void prepareLayout(Point endCenter, ArrayList<IdeaView> childViews, IdeaView focusView) {
        // The end radius is the distance from the new centre to the first target view, so
        // childViews must not be empty.
        endOffset = ViewCompatHelpers.distance(endCenter, childViews.get(INITIAL_INDEX).getOwnCenter());

        // targetCenter is where the ring's centre ends up, while endCenter is where the focus copy
        // ends, taken from the given focus view's current centre.
        this.targetCenter = endCenter;
        this.endCenter = focusView.getOwnCenter();

        targetAngles= new ArrayList<>();

        for(IdeaView ideaView : childViews) {
            // Target angles are measured around the new centre.
            double angle = ViewCompatHelpers.angleBetween(endCenter, ideaView.getOwnCenter());
            targetAngles.add(angle);
        }
    }

    public void setupViews(Point startCenter, ArrayList<IdeaView> childViews, IdeaView focusView, ParentIdeaView childView) {
        this.startCenter= startCenter;

        // Only the copies are animated; focusCenter comes from the original view.
        this.focusView= focusView.createCopy();
        focusCenter= focusView.getOwnCenter();
        addView(this.focusView);

        if( childView != null ) {
            this.childView= childView.copy();
            this.childCenter= childView.getOwnCenter();
            addView(this.childView);
        }

        // The start radius is measured from the first ring view, so the list must not be empty.
        startRadius= ViewCompatHelpers.distance(startCenter, childViews.get(INITIAL_INDEX).getOwnCenter());

        this.childViews= new ArrayList<>();
        childAngles= new ArrayList<>();

        for(IdeaView ideaView : childViews) {
            double angle= ViewCompatHelpers.angleBetween(startCenter, ideaView.getOwnCenter());

            childAngles.add(angle);
            IdeaView copy= ideaView.createCopy();
            this.childViews.add(copy);
            addView(copy);
        }

    }

    public final void applyProgress(float p) {
        float q= reversed ? 1 - p : p;

        progress= q;

        int focusX= (int) ViewCompatHelpers.lerpClamped(focusCenter.x, endCenter.x, progress);
        int focusY= (int) ViewCompatHelpers.lerpClamped(focusCenter.y, endCenter.y, progress);
        setChildCenter(focusView, focusX, focusY);

        if (childView != null) {
            // The child copy stays at its original centre throughout.
            setChildCenter(childView, childCenter.x, childCenter.y);
        }

        int dx= (int) ViewCompatHelpers.lerpClamped(startCenter.x, targetCenter.x, progress);
        int dy= (int) ViewCompatHelpers.lerpClamped(startCenter.y, targetCenter.y, progress);
        currentCenter= new Point(dx, dy);
        // Squared progress delays the change. With startRadius 100, endOffset 200 and progress
        // 0.5, the radius is 125.
        currentRadius= ViewCompatHelpers.lerpClamped(startRadius, endOffset, progress * progress);

        for (int i= 0; i < childViews.size(); i++) {
            IdeaView ideaView= childViews.get(i);
            float startAngle= (float) childAngles.get(i).doubleValue();
            float endAngle= (float) targetAngles.get(i).doubleValue();
            // The helper's result is used as an offset from startAngle, so the lerp below runs
            // from startAngle to startAngle plus that offset.
            endAngle= ViewCompatHelpers.normalizeAngleSigned(startAngle, endAngle);
            endAngle= startAngle + endAngle;

            double angle= ViewCompatHelpers.lerpClamped(startAngle, endAngle, progress * progress);

            // Each copy sits on the current circle, around the interpolated centre.
            int x= (int) (Math.cos(angle) * currentRadius + dx);
            int y= (int) (Math.sin(angle) * currentRadius + dy);

            setChildCenter(ideaView, x, y);
        }
    }


    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        Logger2.buffer.write("SolarExtensionMovieView", "Captured and IGNORED touchevent");
        // Every event is consumed while the movie is shown.
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        Logger2.buffer.write("SolarExtensionMovieView", ">>onDetachedFromWindow: removing animations");
        super.onDetachedFromWindow();
        Logger2.buffer.write("SolarExtensionMovieView", ">>cancelCurrentAnimations");
        if (appearAnimation != null) {
            // Cancelling calls the permission callback with false if the movie is still running.
            appearAnimation.cancel();
        }
        appearAnimation = null;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle and the child connector fade out as linear progress rises.
        ViewCompatHelpers.setAlphaFraction(paint, 1 - progress);
        canvas.drawCircle(currentCenter.x, currentCenter.y, currentRadius, paint);
        ViewCompatHelpers.setAlphaFraction(paint, 1 - progress);

        if(childView != null) {
            canvas.drawLine(childView.getOwnXCenter(), childView.getOwnYCenter(), currentCenter.x, currentCenter.y, paint);
        }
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
