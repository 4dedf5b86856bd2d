/*
 * Horizontal text alignment: left, center or right.
 */
package app.animation.model;

public enum TextAlignment {
   left,
   center,
   right;
}
