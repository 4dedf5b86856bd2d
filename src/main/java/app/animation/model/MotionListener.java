/*
 * Callbacks for each new animated value and for the end of an animation.
 */
package app.animation.model;

public interface MotionListener {
   void onComplete(AnimatedValue animation);

   void onValueChanged(AnimatedValue animation, double value);
}
