/*
 * Receives animated offsets and pushes them to an optional AnimationTarget as its progress. On
 * completion, the offset is first run through the target's scroll state before it is applied.
 */
package app.animation.model;

public final class IdeaListMotionListener implements MotionListener {
   public AnimationDriver driver;
   public double startOffset;
   public AnimationTarget target;
   public double targetOffset;
   public double currentOffset;
   public final void applyOffset() {
      AnimationTarget target = this.target;
      if (target != null) {
         // Without a target, offsets are still stored in currentOffset but are not shown anywhere.
         target.setProgress(this.currentOffset);
      }

   }

   @Override
   public void onComplete(AnimatedValue animation) {
      AnimationTarget target = this.target;
      if (target != null) {
         ScrollMetrics state = target.getState();
         // Only the final offset goes through enforcedCurrentOffset; the per-frame values in
         // onValueChanged are applied as they arrive.
         this.currentOffset = OffsetLimitsKt.enforcedCurrentOffset(this.currentOffset, state);
         this.applyOffset();
      }

   }

   @Override
   public void onValueChanged(AnimatedValue animation, double value) {
      this.currentOffset = value;
      this.applyOffset();
   }
}
