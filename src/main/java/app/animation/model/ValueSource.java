/*
 * A source that returns a double value on each get call.
 */
package app.animation.model;

public interface ValueSource {
   double get();
}
