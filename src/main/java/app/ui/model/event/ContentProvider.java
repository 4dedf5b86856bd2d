/*
 * Supplies a Content snapshot; StoreTree reads a state's content through this.
 */
package app.ui.model.event;

public interface ContentProvider {
    public Content getContent();
}
