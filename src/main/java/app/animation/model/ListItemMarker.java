/*
 * Type of the component state's impediment, which IdeaListStateReducer tests for
 * SectionBeingEdited.
 */
package app.animation.model;

public interface ListItemMarker {}
