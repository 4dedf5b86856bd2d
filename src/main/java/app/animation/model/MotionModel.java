/*
 * Plans a one-dimensional fling. velocityAt clamps the speed between friction and maxVelocity, and
 * accelerationAt derives an acceleration with the opposite sign. planMotion combines them into an
 * AnimatedValue whose curve returns start plus the distance travelled. timeBeforeDeceleration is
 * mutable and is read again on every frame by the position curve, so changing it after planning
 * alters a running curve, although the duration is already fixed.
 */
package app.animation.model;

import app.idea.list.DebugLog;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.view.compat.ViewCompatHelpers;

public final class MotionModel {
   public double initialVelocity;
   public double timeBeforeDeceleration;
   public double friction;
   public double maxVelocity;

   public MotionModel(double initialVelocity, double timeBeforeDeceleration, double friction, double maxVelocity) {
      this.initialVelocity = initialVelocity;
      this.timeBeforeDeceleration = timeBeforeDeceleration;
      this.friction = friction;
      this.maxVelocity = maxVelocity;
   }

   public static final void setTimeBeforeDeceleration(MotionModel model, double value) {
      model.timeBeforeDeceleration = value;
   }

   public final double accelerationAt(double velocity) {
      Interpolation.Companion interpolation = Interpolation.Companion;
      double speed = ViewCompatHelpers.absDouble(interpolation, velocity);
      double direction = -ViewCompatHelpers.signDouble(interpolation, velocity);
      double drag = this.friction * 50.0D;
      // The deceleration grows with speed, as (|v| * initialVelocity + friction * 50) against v's
      // sign; for example, v = 200, initialVelocity 0.5 and friction 10 give -(100 + 500) = -600.
      return (speed * this.initialVelocity + drag) * direction;
   }

   public final boolean isBetween(double value, double low, double high) {
      // Both ends are strict and the bounds may come in either order, so a value equal to a bound
      // returns false.
      return low < value && value < high || high < value && value < low;
   }

   public final double positionAt(double velocity, double decelerationStart, double acceleration, double time) {
      if (time < decelerationStart) {
         // Before the deceleration start, the motion is uniform at the given velocity.
         return time * velocity;
      }

      double start = this.timeBeforeDeceleration;
      // After that, the quadratic term counts from the field timeBeforeDeceleration; for example,
      // v = 200, a = -600, start 0.1 and t = 0.3 give 60 - 12 = 48.
      return (time - start) * ((time - start) * (acceleration * 0.5D)) + velocity * time;
   }

   // Solves 0.5 * acceleration * t^2 + velocity * t - distance = 0, preferring the smaller root when it is not negative.
   public final double solveDecelerationTime(double distance, double acceleration, double velocity) {
      double halfAcceleration = 0.5D * acceleration;
      double negativeDistance = -distance;
      // Here b is velocity, a is half the acceleration and c is -distance, so this is b² - 4ac.
      double discriminant = velocity * velocity - 4 * halfAcceleration * negativeDistance;
      if (discriminant < 0.0D) {
         if (DebugLog.DEBUG_ENABLED) {
            DebugLog.log("ERROR: Cannot find root, d = %f", discriminant);
         }

         // A negative discriminant is treated as 0, which yields -velocity/acceleration, the time
         // at which the speed reaches zero.
         discriminant = 0.0D;
      }

      Interpolation.Companion interpolation = Interpolation.Companion;
      double sign = ViewCompatHelpers.signDouble(interpolation, velocity);
      // The sign of velocity picks the root that avoids cancellation, and the second root follows
      // from the product of the roots, c/a.
      double firstRoot = (Math.sqrt(discriminant) * sign + velocity) * -0.5D / halfAcceleration;
      double secondRoot = negativeDistance / (halfAcceleration * firstRoot);
      // The first root wins only when it is smaller and non-negative; for example, distance 10,
      // acceleration -600 and velocity 200 give roots of about 0.612 and 0.054, so 0.054 is
      // returned.
      return !(firstRoot < secondRoot) || !(firstRoot >= 0.0D) ? secondRoot : firstRoot;
   }

   public final double velocityAt(double velocity) {
      Interpolation.Companion interpolation = Interpolation.Companion;
      double speed = ViewCompatHelpers.absDouble(interpolation, velocity);
      double direction = ViewCompatHelpers.signDouble(interpolation, velocity);
      // The speed is clamped to [friction, maxVelocity] and the sign is restored; for example, -5
      // with friction 10 becomes -10.
      return Math.max(this.friction, Math.min(speed, this.maxVelocity)) * direction;
   }

   public final AnimatedValue planMotion(final double start, double speed) {
      final double velocity = this.velocityAt(speed);
      final double acceleration = this.accelerationAt(velocity);
      // The duration is the deceleration start plus the time it takes for the velocity to reach
      // zero, -v/a; for example, 0.1 - 200/-600 is about 0.433.
      final double duration = this.timeBeforeDeceleration - velocity / acceleration;
      if (DebugLog.DEBUG_ENABLED) {
         DebugLog.log("Duration %f velocity %f acceleration %f", duration, velocity, acceleration);
      }

      final class PositionCurve extends Lambda implements Function1 {
         PositionCurve() {
            super(1);
         }

         @Override
         public Object invoke(Object progress) {
            double fraction = ((Number)progress).doubleValue();
            // Progress from 0 to 1 is scaled by the fixed duration before positionAt is called.
            double time = duration * fraction;
            MotionModel model = MotionModel.this;
            double position = model.positionAt(velocity, model.timeBeforeDeceleration, acceleration, time);
            return start + position;
         }
      }

      return new AnimatedValue(duration, new PositionCurve());
   }
}
