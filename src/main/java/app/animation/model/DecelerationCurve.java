/*
 * Maps animation progress to a position made of an acceleration term, an optional bounce, and a
 * quadratic return phase, with startOffset added at the end. Time is speed times progress. The
 * bounce uses up to timeToBounce.element, read from a shared Ref.DoubleRef on every call, and the
 * return uses whatever time remains, capped at timeToReturn.
 */
package app.animation.model;

import app.text.Strings;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.view.compat.ViewCompatHelpers;
import kotlin.jvm.internal.Ref;

public final class DecelerationCurve extends Lambda implements Function1 {
   public final double bounceDistance;
   public final boolean bounce;
   public final double friction;
   public final double returnFriction;
   public final double startOffset;
   public final double timeToReturn;
   public final Ref.DoubleRef timeToBounce;
   public final double speed;
   public final double acceleration;

   public DecelerationCurve(double speed, double timeOffset, double friction, double acceleration, boolean bounce, Ref.DoubleRef timeToBounce, double bounceDistance, double bounceOffset, double timeToReturn, double returnFriction, double returnOffset, double endOffset, double startOffset) {
      super(1);
      this.speed = speed;
      this.friction = friction;
      this.acceleration = acceleration;
      this.bounce = bounce;
      this.timeToBounce = timeToBounce;
      this.bounceDistance = bounceDistance;
      this.timeToReturn = timeToReturn;
      this.returnFriction = returnFriction;
      this.startOffset = startOffset;
   }

   @Override
   public Object invoke(Object progress) {
      double fraction = ((Number)progress).doubleValue();
      double time = this.speed * fraction;
      // Because the cap is 0, this term is zero for any non-negative time and only contributes
      // when time is negative; for example, time -0.1, friction 10 and acceleration 400 give -1 +
      // 2 = 1.
      double accelerationTime = Math.min(0.0D, time);
      double travelled = this.friction * accelerationTime;
      double offset = accelerationTime * accelerationTime * (this.acceleration * 0.5D) + travelled + 0.0D;
      // Nothing is subtracted here, so remaining equals time and the later phases start at time 0.
      double remaining = time - 0.0D;
      if (remaining > 0.0D) {
         if (this.bounce) {
            // Bounce time is capped at timeToBounce.element, so this phase stops adding once that time
            // has passed.
            double bounceTime = Math.min(remaining, this.timeToBounce.element);
            Interpolation.Companion interpolation = Interpolation.Companion;
            double curve = Strings.powerCurve(interpolation, 2.0D, 50.0D, Strings.powerSegment(bounceTime, -50.0D, interpolation, 2.0D, -this.bounceDistance));
            offset += curve - ViewCompatHelpers.powDouble(interpolation, 2.0D, 0.0D) * -this.bounceDistance / (ViewCompatHelpers.logDouble(interpolation, 2.0D) * 50.0D);
            // The whole bounce window is removed, so the return starts only after
            // timeToBounce.element, however far into the bounce the capped time got.
            remaining -= this.timeToBounce.element;
         }

         if (remaining > 0.0D) {
            double returnTime = Math.min(remaining, this.timeToReturn);
            // The return adds -f*100*t - f*1000*t²; for example, f = 0.2 and t = 0.5 give -10 - 50
            // = -60.
            offset += -this.returnFriction * 100.0D * returnTime - returnTime * returnTime * (this.returnFriction * 0.5D * 2000.0D);
         }
      }

      return this.startOffset + offset;
   }
}
