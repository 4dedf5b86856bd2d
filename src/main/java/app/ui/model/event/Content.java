/*
 * Wraps a value that can be read back as a plain object.
 */
package app.ui.model.event;

public interface Content {
    public Object getContent();
}
