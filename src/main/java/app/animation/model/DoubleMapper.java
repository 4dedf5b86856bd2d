/*
 * Maps a double to a further mapper, and clamp bounds a value to [min, max].
 */
package app.animation.model;

public interface DoubleMapper {
   DoubleMapper map(double value);

   static double clamp(double value, double min, double max) {
      return Math.max(min, Math.min(value, max));
   }
}
