/*
 * Wraps a progress-to-value function together with a duration, and passes each frame's value to an
 * optional MotionListener. Once progress reaches 1 it also signals completion.
 */
package app.animation.model;

import kotlin.jvm.functions.Function1;

public final class AnimatedValue implements AnimationFrameListener {
   public final Function1<Double, Double> calculation;
   public final double duration;
   public MotionListener listener;

   public AnimatedValue(double duration, Function1<? super Double, Double> calculation) {
      this.duration = duration;
      this.calculation = (Function1<Double, Double>)calculation;
   }

   @Override
   public void onFrame(double progress) {
      Function1<Double, Double> calculation = this.calculation;
      if (calculation != null) {
         double value = ((Number)calculation.invoke(progress)).doubleValue();
         MotionListener listener = this.listener;
         if (listener != null) {
            listener.onValueChanged(this, value);
         }

         // Any progress at or above 1.0 counts as finished, so every such frame triggers
         // onComplete again.
         if (progress >= 1.0) {
            listener = this.listener;
            if (listener != null) {
               listener.onComplete(this);
            }
         }
      }

   }
}
