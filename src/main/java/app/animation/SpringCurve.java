/*
 * Computes a scroll offset over time for a bouncing-scroll animation. An optional exponential
 * segment of length rest, scaled by spring, comes first. A constant-acceleration segment capped at
 * limit follows, and the sum is added to origin. The direction of the second segment comes from
 * owner.sign(damping), which is why the owning animation is kept.
 */
package app.animation;

public class SpringCurve extends BouncingScrollAnimation.BounceAnimation {

    public final BouncingScrollAnimation owner;
    public final float rest;
    public final float limit;
    public final boolean bounce;
    public final float spring;
    public final float damping;
    public final float drag;
    public final float origin;

    public SpringCurve(BouncingScrollAnimation parent, float velocity, final float rest, final float limit,
                       float flingVel, boolean bounce, float spring, float damping, float drag, float origin) {
        parent.super(velocity);
        this.owner = parent;
        this.rest = rest;
        this.limit = limit;
        this.bounce = bounce;
        this.spring = spring;
        this.damping = damping;
        this.drag = drag;
        this.origin = origin;
    }

    /*
    Consists of an optional exponential curve followed by a constant-acceleration curve.
  */
    @Override
    public float offsetAt(float t) {
        float result = 0;

        // Exponential curve
        if (bounce) {
            float tLimit = (Math.min(t, rest));
            // This is the integral of spring·2^(-50s) up to tLimit. It is zero at 0 and tends to
            // about 0.0289·spring.
            result += (float) ((Math.pow(2, tLimit * -50f) * -spring) / (Math.log(2) * 50)
                    - ((-spring * Math.pow(2, 0)) / (Math.log(2) * 50)));
            t -= rest;
        }

        // Constant-acceleration curve
        if (t > 0) {
            float sign = owner.sign(damping);
            float tLimit = Math.min(t, limit);
            // The factor scales both the 2000 acceleration and the drag velocity; e.g. factor 1,
            // drag 50 and tLimit 0.1 give 10 + 5 = 15.
            result += (float) (sign * 0.5 * 2000 * (tLimit * tLimit) + drag * sign * tLimit);
        }

        return origin + result;
    }


}
