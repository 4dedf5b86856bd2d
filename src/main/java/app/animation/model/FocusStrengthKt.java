/*
 * Gives a focus strength for a position, based on its distance to an optional focus point.
 */
package app.animation.model;

import com.brirolia.mindly.library.generated.GPoint;

public final class FocusStrengthKt {
   public static final double ideaFocusStrength(GPoint focus, GPoint position) {
      double strength;
      // With no focus the strength is 0; otherwise the distance is passed to progressOf with
      // bounds 25 and 0.
      if (focus != null) {
         double distance = PointMath.Companion.distance(position, focus);
         strength = Interpolation.Companion.progressOf(distance, 25.0D, 0.0D);
      } else {
         strength = 0.0D;
      }

      return strength;
   }
}
