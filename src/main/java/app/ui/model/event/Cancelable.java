/*
 * Something that can be stopped or undone through a single cancel call.
 */
package app.ui.model.event;

public interface Cancelable {
    public void cancel();
}
