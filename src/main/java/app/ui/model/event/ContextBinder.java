/*
 * Resolves a GContext from a component key and a state key.
 */
package app.ui.model.event;

public interface ContextBinder {
    public GContext bind(String componentKey, String stateKey);
}
