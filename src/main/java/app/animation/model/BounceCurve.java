/*
 * Maps animation progress to a position made of an optional bounce segment followed by a quadratic
 * return phase. The direction of the return follows the sign of returnFactor. Progress is scaled
 * by speed into time, and when bounce is on, the bounce takes up to timeToDecelerate.element while
 * only the leftover time drives the return. timeToDecelerate and bounceDistance are read from
 * shared Ref.DoubleRef cells on every call, and the sum is added to startOffset.
 */
package app.animation.model;

import app.idea.list.DebugLog;
import app.text.Strings;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.view.compat.ViewCompatHelpers;
import kotlin.jvm.internal.Ref;

public final class BounceCurve extends Lambda implements Function1 {
   public final boolean bounce;
   public final Ref.DoubleRef bounceDistance;
   public final Ref.DoubleRef decelerationDelta;
   public final double friction;
   public final double returnFactor;
   public final double startOffset;
   public final double timeToReturn;
   public final Ref.DoubleRef timeToDecelerate;
   public final double speed;

   public BounceCurve(double speed, Ref.DoubleRef timeToDecelerate, double timeToReturn, Ref.DoubleRef decelerationDelta, boolean bounce, Ref.DoubleRef bounceDistance, double bounceOffset, double returnFactor, double friction, double returnOffset, double startOffset) {
      super(1);
      this.speed = speed;
      this.timeToDecelerate = timeToDecelerate;
      this.timeToReturn = timeToReturn;
      this.decelerationDelta = decelerationDelta;
      this.bounce = bounce;
      this.bounceDistance = bounceDistance;
      this.returnFactor = returnFactor;
      this.friction = friction;
      this.startOffset = startOffset;
   }

   @Override
   public Object invoke(Object progress) {
      double fraction = ((Number)progress).doubleValue();
      // Elapsed time is progress times speed; for example, speed 0.5 and progress 0.4 give 0.2.
      double time = this.speed * fraction;
      boolean debug = DebugLog.DEBUG_ENABLED;
      if (debug) {
         DebugLog.log("animation", "NOW: %f timeToDecelerate %f timeToReturn %f decelerationDelta %f", time, this.timeToDecelerate.element, this.timeToReturn, this.decelerationDelta.element);
      }

      double offset;
      // The bounce part is capped at timeToDecelerate.element. Without bounce, the return phase starts
      // at time 0.
      if (this.bounce) {
         double bounceTime = Math.min(time, this.timeToDecelerate.element);
         Interpolation.Companion interpolation = Interpolation.Companion;
         // The bounce term depends on the capped bounceTime and on the negated current value of
         // bounceDistance.element.
         double curve = Strings.powerCurve(interpolation, 2.0D, 50.0D, Strings.powerSegment(bounceTime, -50.0D, interpolation, 2.0D, -this.bounceDistance.element));
         double delta = Strings.powerMix(interpolation, 2.0D, 50.0D, ViewCompatHelpers.powDouble(interpolation, 2.0D, 0.0D) * -this.bounceDistance.element, curve);
         if (debug) {
            DebugLog.log("animation", "Delta second part %f with tt %f", delta, bounceTime);
         }

         offset = delta + 0.0D;
         // Subtracting the whole timeToDecelerate.element leaves time at or below zero while the
         // bounce is still running, which skips the return phase below.
         time -= this.timeToDecelerate.element;
      } else {
         offset = 0.0D;
      }

      if (time > 0.0D) {
         // Only the sign of returnFactor is used, so its magnitude has no effect on the return.
         double direction = ViewCompatHelpers.signDouble(Interpolation.Companion, this.returnFactor);
         // Capping at timeToReturn freezes the return offset once that much time has passed.
         double returnTime = Math.min(time, this.timeToReturn);
         // The return delta is 1000*d*t² + friction*d*t, where d is the sign; for example, d = -1,
         // friction 40 and t = 0.1 give -10 - 4 = -14.
         double delta = returnTime * returnTime * (direction * 0.5D * 2000.0D) + this.friction * direction * returnTime;
         if (debug) {
            DebugLog.log("animation", "Delta third part %f with tt %f", delta, returnTime);
         }

         offset += delta;
         if (debug) {
            DebugLog.log("animation", "Result: %f", offset);
         }
      }

      return this.startOffset + offset;
   }
}
