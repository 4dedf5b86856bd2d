/*
 * Marker interface with no methods.
 */
package app.common;

public interface Placeholder {
}
