/*
 * The three styles an action can have: normal, cancel or dangerous.
 */
package app.animation.model;

public enum ActionStyle {
   normal,
   cancel,
   dangerous;
}
