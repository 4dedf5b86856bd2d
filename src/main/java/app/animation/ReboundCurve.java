/*
 * Computes a scroll offset over time for a bouncing-scroll animation. An optional exponential
 * rebound segment of length reboundThreshold comes first. A braking segment capped at decay
 * follows, and the sum is added to origin. Without the rebound, t is not shifted and braking
 * starts at time zero.
 */
package app.animation;

public class ReboundCurve extends BouncingScrollAnimation.BounceAnimation {
    public final boolean hasRebound;
    public final float reboundThreshold;
    public final float reboundDistance;
    public final float decay;
    public final float friction;
    public final float origin;

    public ReboundCurve(BouncingScrollAnimation parent, float velocity, boolean hasRebound,
                 final float reboundThreshold, final float reboundDistance, float decay, float friction, float origin) {
        parent.super(velocity);
        this.hasRebound = hasRebound;
        this.reboundThreshold = reboundThreshold;
        this.reboundDistance = reboundDistance;
        this.decay = decay;
        this.friction = friction;
        this.origin = origin;
    }

    /*
  Consists of an optional exponential rebound curve followed by a braking curve.
  */
    @Override
    public float offsetAt(float t) {
        float result = 0;

        if (hasRebound) {
            float tLimit = (Math.min(reboundThreshold, t));
            // This is the integral of reboundDistance·2^(-50s) up to tLimit. It is zero at 0 and
            // tends to about 0.0289·reboundDistance.
            result += (float) ((Math.pow(2, tLimit * -50f) * -reboundDistance) / (Math.log(2) * 50)
                    - (-reboundDistance * Math.pow(2, 0) / (Math.log(2) * 50)));
            t -= reboundThreshold;
        }

        if (t > 0) {
            float tLimit = Math.min(t, decay);
            // Braking with start velocity -100·friction and acceleration -2000·friction; e.g.
            // friction 0.1 and tLimit 0.2 give -6.
            result += (float) (-friction * 100 * tLimit - (0.5 * 2000 * friction * (tLimit * tLimit)));
        }
        return origin + result;
    }
}
