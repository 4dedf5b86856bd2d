/*
 * Plays a short appearance movie over copies of idea views. The constructor copies the focus view,
 * an optional child view and the ring views, records each ring view's angle around center, and
 * adds every copy as a child. requestPermission starts a 0.3 s animation. Its eased frames grow
 * the drawn circle from half to full maxRadius and place ring copies on that circle at fixed
 * angles, scaled from 0.5 to 1. They also fade the whole view in, and the animation reports
 * completion to the callback. Touches are consumed and ignored, and detaching cancels the
 * animation.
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

public class SolarAppearanceMovieView extends TouchConsumingView {
    public ViewAnimation appearAnimation;

    public Paint paint;
    /**
     * When set, each frame uses 1 - p, so the movie plays from its final state back to the start.
     */
    public boolean reversed;

    public Point focusCenter;
    public Point childCenter;

    public Point center;
    public Point midpoint;
    public float maxRadius;

    public float radius;
    public float halfRadius;

    public IdeaView focusView;
    public ParentIdeaView childView;
    public ArrayList<IdeaView> childViews;
    public ArrayList<Double> childAngles;

    public SolarAppearanceMovieView(final Point center, float maxRadius, ArrayList<IdeaView> childViews, IdeaView focusView, ParentIdeaView childView) {
        super(Settings2.context);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setColor(Settings2.getGrayColor());

        setWillNotDraw(false);

        setClipChildren(false);

        this.center = center;

        // Only the copies are moved; focusCenter is read from the original view.
        this.focusView = focusView.createCopy();
        focusCenter = focusView.getOwnCenter();
        addView(this.focusView);

        if(childView != null) {
            this.childView = childView.copy();
            childCenter = childView.getOwnCenter();
            // midpoint lies as far beyond the child as the child lies from the focus. With focus
            // (100,100) and child (150,100), delta is (50,0) and midpoint is (200,100).
            Point delta = new Point(childCenter.x - focusCenter.x, childCenter.y - focusCenter.y);
            midpoint = ViewCompatHelpers.addPoints(childCenter, delta);
            addView(this.childView);
        }

        this.maxRadius = maxRadius;
        // The ring starts at half its final radius.
        halfRadius = maxRadius * 0.5f;

        this.childViews = new ArrayList<>();
        childAngles = new ArrayList<>();

        for (IdeaView ideaView : childViews) {
            // Angles are measured once, from the original positions, and stay fixed; only the
            // radius changes during the movie.
            double angle = ViewCompatHelpers.angleBetween(center, ideaView.getOwnCenter());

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
                // Receives true when the animation runs to the end and false when cancel() stops
                // it.
                callback.onResult(finished);
            }

            @Override
            public void onUpdate(float p) {
                float q = reversed ? 1 - p : p;

                setChildCenter(focusView, focusCenter);

                // Resolves to the static ViewAnimation.easeInOut, which maps 0, 0.5 and 1 to 0,
                // 0.5 and 1 along a cosine curve.
                float e = easeInOut(q);

                focusView.setHidden(true);

                if (childView != null) {
                    childView.setHidden(true);
                    // The child copy slides from midpoint back to its own centre as e goes from 0
                    // to 1.
                    int midX = (int) ViewCompatHelpers.lerpClamped(midpoint.x, childCenter.x, e);
                    int midY = (int) ViewCompatHelpers.lerpClamped(midpoint.y, childCenter.y, e);
                    setChildCenter(childView, midX, midY);
                }

                radius = ViewCompatHelpers.lerpClamped(halfRadius, maxRadius, e);

                for (int i = 0; i < childViews.size(); i++) {
                    IdeaView ideaView = childViews.get(i);
                    float endAngle = (float) childAngles.get(i).doubleValue();

                    double angle = endAngle;

                    // Angles are in radians. With angle 0, radius 80 and center (200,300), the
                    // copy lands at (280,300).
                    double x = Math.cos(angle) * radius;
                    double y = Math.sin(angle) * radius;

                    x = center.x + x;
                    y = center.y + y;

                    setChildCenter(ideaView, (int) x, (int) y);

                    float scale = ViewCompatHelpers.lerpClamped(0.5f, 1, e);
                    ideaView.setScale(scale);
                }

                // Alpha follows the same eased value, so the view is fully transparent on the
                // first frame.
                setAlpha(ViewCompatHelpers.lerpClamped(0, 1, e));

                requestLayout();
            }
        };

        // Duration is in seconds, matching ViewAnimation's clock.
        viewAnimation.duration = 0.3f;
        viewAnimation.start(this);
        // Kept so that onDetachedFromWindow can cancel it.
        appearAnimation = viewAnimation;
    }


    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        Logger2.buffer.write("SolarAppearanceMovieView", "Captured and IGNORED touchevent");
        // Returning true consumes every event while the movie is shown.
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        Logger2.buffer.write("SolarAppearanceMovieView", ">>onDetachedFromWindow: removing animations");
        super.onDetachedFromWindow();
        Logger2.buffer.write("SolarAppearanceMovieView", ">>cancelCurrentAnimations");
        if (appearAnimation != null) {
            // cancel calls onFinished(false) only if the animation is still running, so a finished
            // movie does not call back twice.
            appearAnimation.cancel();
        }
        appearAnimation = null;
        Logger2.buffer.write("SolarAppearanceMovieView", "<<cancelCurrentAnimations");
        Logger2.buffer.write("SolarAppearanceMovieView", "<<onDetachedFromWindow");
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // radius is 0 until the first frame sets it.
        canvas.drawCircle(center.x, center.y, radius, paint);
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
