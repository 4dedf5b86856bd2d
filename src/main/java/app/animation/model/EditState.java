/*
 * Distinguishes whether editing is enabled, disabled or in progress.
 */
package app.animation.model;

public enum EditState {

    enabled,
    disabled,
    editing,
    ;

    private EditState() {
    }
}
