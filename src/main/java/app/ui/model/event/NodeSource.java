package app.ui.model.event;

/**
 * Supplies a node's bound context and its size.
 */
public interface NodeSource {

    public GContext getContext();
    public Size getSize();
}
