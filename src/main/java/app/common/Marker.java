package app.common;

/**
 * A simple marker interface.
 */
public interface Marker {
}
