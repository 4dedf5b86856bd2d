/*
 * Computes a scroll offset as a function of time for a bouncing-scroll animation as a sum of up to
 * three segments that follow one another. A constant-acceleration segment runs up to threshold. An
 * optional exponential rebound segment lasts reboundThreshold. A braking segment is capped at
 * switchPoint. Each segment clamps its own time, so its contribution stops growing once t passes
 * its end, and the total is added to origin.
 */
package app.animation;

public class DecelerationCurve extends BouncingScrollAnimation.BounceAnimation {
    public final float threshold;
    public final float reboundThreshold;
    public final float switchPoint;
    public final float velocity;
    public final float deceleration;
    public final boolean hasRebound;
    public final float reboundAmplitude;
    public final float friction;
    public final float origin;

    public DecelerationCurve(BouncingScrollAnimation parent, float initialVelocity, float threshold, final float reboundThreshold,
                      float switchPoint, float drag, float velocity, float deceleration, boolean hasRebound,
                      float reboundAmplitude, float friction, float origin) {
        parent.super(initialVelocity);
        this.threshold = threshold;
        this.reboundThreshold = reboundThreshold;
        this.velocity = velocity;
        this.switchPoint = switchPoint;
        this.deceleration = deceleration;
        this.hasRebound = hasRebound;
        this.reboundAmplitude = reboundAmplitude;
        this.friction = friction;
        this.origin = origin;
    }

    /*
  Consists of a constant-acceleration curve, followed by an optional
  exponential rebound curve and a braking curve.
*/
    @Override
    public float offsetAt(float t) {
        float result = 0;

        // Constant-acceleration curve
        float tLimit = (Math.min(threshold, t));
        // Position under constant acceleration, with the double result narrowed to float by the
        // compound assignment; e.g. velocity 100, deceleration -200, threshold 0.5, t 1 gives
        // tLimit 0.5 and 50 - 25 = 25.
        result += (velocity * tLimit) + (0.5 * deceleration * (tLimit * tLimit));

        // Decay
        t -= threshold;
        if (t > 0) {
            if (hasRebound) {
                // Exponential rebound curve
                tLimit = (Math.min(t, reboundThreshold));
                // This is the integral of a velocity A·2^(-50s) from 0 to tLimit, which is
                // A/(50·ln2)·(1 - 2^(-50·tLimit)). It is zero at tLimit 0 and approaches about
                // 0.0289·A.
                result += (float) ((Math.pow(2, tLimit * -50f) * -reboundAmplitude) / (Math.log(2) * 50)
                        -(-reboundAmplitude * Math.pow(2, 0) / (Math.log(2) * 50)));
                t -= reboundThreshold;
            }

            if (t > 0) {
                // braking curve
                tLimit = Math.min(t, switchPoint);
                // Displacement with start velocity -100·friction and acceleration -2000·friction;
                // e.g. friction 0.1 and tLimit 0.2 give -2 - 4 = -6.
                result += (float) (-friction * 100 * tLimit - (0.5 * 2000 * friction * (tLimit * tLimit)));
            }
        }
        return origin + result;
    }
}
