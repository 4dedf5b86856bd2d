/*
 * Models a one-dimensional fling that slows down over time. fling clamps the speed into the
 * minSpeed..maxSpeed range and derives a deceleration that opposes it. It then hands both values
 * to an OffsetBounceAnimation, whose frames ask dampedPosition for the current offset. The inner
 * BounceAnimation passes each frame's offset, and the end of the run, to a listener held only
 * weakly, so the animation never keeps the listener alive.
 */
package app.animation;

import app.common.Logger2;

import java.lang.ref.WeakReference;

public class BouncingScrollAnimation {

    public interface BouncingScrollListener {
        public void onScroll2(BouncingScrollAnimation animation, float offset);
        public void onScrollEnd(BouncingScrollAnimation animation);
    }

    /**
     * Held weakly, so it may be collected at any time; every callback checks get() for null before
     * use.
     */
    public WeakReference<BouncingScrollListener> listener;

    public float minSpeed;
    public float maxSpeed;
    public float dragCoefficient;
    public float restPosition;

    public BouncingScrollAnimation(BouncingScrollListener listener, float dragCoefficient, float restPosition, float minSpeed, float maxSpeed) {
        this.listener = new WeakReference<BouncingScrollListener>(listener);
        this.dragCoefficient = dragCoefficient;
        this.restPosition = restPosition;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    /**
     * Worked example with minSpeed 2, maxSpeed 20, dragCoefficient 0.5 and restPosition 0: speed
     * 10 stays 10, drag is -(0.5*10 + 2*50) = -105, and t = 10/105 ≈ 0.095, which becomes the
     * animation's duration.
     */
    public ViewAnimation fling(float offset, float speed) {
        final float s = clampVelocity(speed);
        final float a = computeDrag(s);
        final float t = s / -a + restPosition;
        return new OffsetBounceAnimation(this, t, offset, s, a);
    }

    /**
     * Treats t as a velocity. It clamps t and derives the drag and stop time exactly as fling
     * does, then returns the distance dampedPosition gives at that stop time.
     */
    public float easeInOut(float t) {
        float s = clampVelocity(t);
        float a = computeDrag(s);

        float t1 = s / -a + restPosition;

        return dampedPosition(s, restPosition, a, t1);
    }

    public abstract class BounceAnimation extends ViewAnimation {

        public BounceAnimation(float duration) {
            super(duration);
        }

        @Override
        public void onFinished(boolean finished) {
            if (listener != null && listener.get() != null) {
                listener.get().onScrollEnd(BouncingScrollAnimation.this);
            }
        }

        public abstract float offsetAt(float t);

        @Override
        public void onUpdate(float p) {
            // duration * p turns the 0..1 progress back into elapsed time, which is what offsetAt
            // expects.
            float offset = offsetAt((float)duration * p);
            if (listener != null && listener.get() != null) {
                listener.get().onScroll2(BouncingScrollAnimation.this, offset);
            }
        }
    }

    /**
     * Before restPosition the motion is plain v*t; after it, 0.5*a*(t-rest)^2 is added. With rest
     * 0, v 10, a -105 and t 0.05, this gives 0.5 - 0.131 ≈ 0.369.
     */
    public float dampedPosition(float v, float restPosition, float a, float t) {
        if (t < restPosition) {
            return v * t;
        }

        // Damped position adjusted for offside velocity
        return (t - this.restPosition) * (a * 0.5f * (t - this.restPosition)) + v * t;
    }

    /**
     * Uses the numerically stable quadratic form. After halving a, t1 = -(v + sign(v)*sqrt(d)) /
     * a, and the second root comes from the product of roots, t2 = -s2 / (a*t1).
     */
    public float solveStopTime(float s2, float a, float v) {
        // Roots of 0.5 * a * t^2 + v * t - s2 = 0
        a *= 0.5f;
        double d = v * v - 4 * a * -s2;
        // A negative discriminant means there is no real root; clamping it to 0 yields the double
        // root -v/a (with a already halved).
        if (d < 0) {
            Logger2.logWarning("BouncingScrollAnimation", "ERROR: Cannot find root, d = " + d);
            d = 0;
        }
        d = Math.sqrt(d);

        float t1 = (float)((v + sign(v) * d) * -0.5) / a;
        float t2 = -s2 / (a * t1);

        // Picks t1 when it is non-negative and earlier than t2; otherwise it returns t2, even when
        // t2 is negative.
        return (t1 < t2 && t1 >= 0) ? t1 : t2;
    }     

    /**
     * The size of the deceleration grows linearly with speed, on top of a constant floor of
     * minSpeed*50. Its sign is opposite to v, and v == 0 counts as positive, so the result is
     * negative.
     */
    public float computeDrag(float v) {
        final float scale = 50;
        float m = Math.abs(v);

        float c1 = dragCoefficient;
        float c2 = 1;

        // Deceleration opposes the direction of motion
        return -sign(v) * (c1 * m + c2 * minSpeed * scale);
    }

    /**
     * Keeps the sign and clamps the magnitude. For example, -30 with min 2 and max 20 gives -20,
     * and 0 gives +minSpeed because sign(0) is 1.
     */
    public float clampVelocity(float v) {
        float m = Math.abs(v);

        v = sign(v);

        return v * Math.max(minSpeed, Math.min(m, maxSpeed));
    }

    /**
     * Both ends are exclusive and the bounds may come in either order; equal bounds always give
     * false.
     */
    public boolean isBetween(float v, float minValue, float maxValue) {
        return ((minValue < v) && (v < maxValue)) || ((maxValue < v) && (v < minValue));
    }

    /**
     * Zero maps to +1, never to 0.
     */
    public int sign(float f) {
        return (f < 0) ? -1 : 1;
    }
}
