/*
 * The concrete BounceAnimation that fling builds: each frame's offset is the start position plus
 * the owner's dampedPosition for the stored clamped velocity and drag.
 */
package app.animation;

public class OffsetBounceAnimation extends BouncingScrollAnimation.BounceAnimation {

        public final BouncingScrollAnimation owner;
        public final float startPosition;
        public final float clampedVelocity;
        public final float coefficient;

        public OffsetBounceAnimation(BouncingScrollAnimation owner, float duration, float startPosition, float clampedVelocity, float coefficient) {
            // Qualified super call binds this inner-class instance to the given owner, so onUpdate
            // and onFinished reach that owner's listener.
            owner.super(duration);
            this.owner = owner;
            this.startPosition = startPosition;
            this.clampedVelocity = clampedVelocity;
            this.coefficient = coefficient;
        }

        @Override
        public float offsetAt(float t) {
            return startPosition + owner.dampedPosition(clampedVelocity, owner.restPosition, coefficient, t);
        }
    }
