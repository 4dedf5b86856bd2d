/*
 * Marker interface for the extra data a StateSource returns; ViewRegistry implements it.
 */
package app.ui.model.event;

public interface ExtraData {
}
