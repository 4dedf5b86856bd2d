/*
 * Two idea list actions: reordering sections and adding a new idea.
 */
package app.animation.model;

public enum IdeaListAction {
    reorderSections,
    addNewIdea
}
