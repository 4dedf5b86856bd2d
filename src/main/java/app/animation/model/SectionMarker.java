/*
 * Declares no members; implementing it just tags a type.
 */
package app.animation.model;

public interface SectionMarker {}
