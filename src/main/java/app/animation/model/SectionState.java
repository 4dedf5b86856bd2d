package app.animation.model;

/**
 * States of a section drag.
 */
public enum SectionState {
    /**
     * Declaration order fixes ordinals; SectionDragReducer always sets a drag to progressing.
     */
    progressing,
    cancelling,
    deleteConfirmation,
    deleting,
    ending,
    ended,

    ;
}
