/*
 * Maps animation progress to a position built from up to three timed phases: an approach with
 * constant acceleration, an optional bounce, and a quadratic return. Progress is scaled by speed
 * into time, and each phase only gets the time left over after the earlier ones. The summed offset
 * is added to startOffset. timeToArrive is held in a shared Ref.DoubleRef cell, so a value set
 * after construction is still seen on every call.
 */
package app.animation.model;

import app.idea.list.DebugLog;
import app.text.Strings;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.view.compat.ViewCompatHelpers;
import kotlin.jvm.internal.Ref;

public final class ArriveBounceCurve extends Lambda implements Function1 {
   public final double acceleration;
   public final boolean bounce;
   public final double bounceAmount;
   public final Ref.DoubleRef bounceDistance;
   public final double initialVelocity;
   public final double returnFriction;
   public final double startOffset;
   public final double timeToReturn;
   public final Ref.DoubleRef timeToArrive;
   public final double timeToStartBounce;
   public final double speed;

   public ArriveBounceCurve(double speed, double timeToStartBounce, Ref.DoubleRef timeToArrive, double timeToReturn, Ref.DoubleRef bounceDistance, double initialVelocity, double acceleration, boolean bounce, double bounceAmount, double bounceOffset, double returnFriction, double returnOffset, double endOffset, double startOffset) {
      super(1);
      this.speed = speed;
      this.timeToStartBounce = timeToStartBounce;
      this.timeToArrive = timeToArrive;
      this.timeToReturn = timeToReturn;
      this.bounceDistance = bounceDistance;
      this.initialVelocity = initialVelocity;
      this.acceleration = acceleration;
      this.bounce = bounce;
      this.bounceAmount = bounceAmount;
      this.returnFriction = returnFriction;
      this.startOffset = startOffset;
   }

   @Override
   public Object invoke(Object progress) {
      double fraction = ((Number)progress).doubleValue();
      // Progress is a fraction of the run, and multiplying by speed gives elapsed time; for
      // example, speed 0.4 and progress 0.5 give time 0.2.
      double time = this.speed * fraction;
      boolean debug = DebugLog.DEBUG_ENABLED;
      if (debug) {
         DebugLog.log("animation", "NOW: %f timeToStartBounce %f timeToArrive %f timeToReturn %f bounceDist %f", time, this.timeToStartBounce, this.timeToArrive.element, this.timeToReturn, this.bounceDistance.element);
      }

      // The approach phase stops changing after timeToStartBounce and follows s = v0*t + 0.5*a*t²;
      // for example, v0 = 100, a = -200 and a capped t of 0.3 give 30 - 9 = 21.
      double approachTime = Math.min(this.timeToStartBounce, time);
      double travelled = this.initialVelocity * approachTime;
      double approach = approachTime * approachTime * (this.acceleration * 0.5D) + travelled;
      if (debug) {
         DebugLog.log("animation", "Delta first part %f with tt %f", approach, approachTime);
      }

      double offset = approach + 0.0D;
      // This is the time past the approach phase; a value of zero or below means only the approach
      // contributes.
      double remaining = time - this.timeToStartBounce;
      if (remaining > 0.0D) {
         if (this.bounce) {
            // Capping at timeToArrive.element freezes the bounce contribution once that time has
            // passed.
            double bounceTime = Math.min(remaining, this.timeToArrive.element);
            Interpolation.Companion interpolation = Interpolation.Companion;
            // The bounce term is computed from the capped bounceTime and the negated bounceAmount.
            double curve = Strings.powerCurve(interpolation, 2.0D, 50.0D, Strings.powerSegment(bounceTime, -50.0D, interpolation, 2.0D, -this.bounceAmount));
            double delta = Strings.powerMix(interpolation, 2.0D, 50.0D, ViewCompatHelpers.powDouble(interpolation, 2.0D, 0.0D) * -this.bounceAmount, curve);
            if (debug) {
               DebugLog.log("animation", "Delta second part %f with tt %f", delta, bounceTime);
            }

            offset += delta;
            // The whole timeToArrive.element is used up before the return may start.
            remaining -= this.timeToArrive.element;
         }

         // Whatever time is left after the approach, and after the bounce when it is enabled,
         // drives the return phase, capped at timeToReturn.
         if (remaining > 0.0D) {
            double returnTime = Math.min(remaining, this.timeToReturn);
            // The return delta is -f*100*t - f*1000*t², which is negative for positive
            // returnFriction and time; for example, f = 0.5 and t = 0.1 give -5 - 5 = -10.
            double delta = -this.returnFriction * 100.0D * returnTime - returnTime * returnTime * (this.returnFriction * 0.5D * 2000.0D);
            if (debug) {
               DebugLog.log("animation", "Delta third part %f with tt %f", delta, returnTime);
            }

            offset += delta;
            if (debug) {
               DebugLog.log("animation", "Result: %f", offset);
            }
         }
      }

      // The phase offsets are all relative, and startOffset places them on the absolute axis.
      return this.startOffset + offset;
   }
}
