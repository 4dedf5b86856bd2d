/*
 * Recursive snapshot of a StateHolder hierarchy that can be rebuilt into stores. The constructor
 * copies the store key, takes content from the state when that state is a ContentProvider, and
 * builds one child tree per child store under the same key. toStore walks the tree the same way to
 * create new holders. It restores a state only when the saved content object is a ViewState. A
 * StoreTree is itself Content and returns itself.
 */
package app.ui.model.event;

import app.observe.SafeMap;
import app.observe.ZipPair;

import com.brirolia.mindly.library.generated.ViewState;

public final class StoreTree implements Content {
    public final SafeMap<String, StoreTree> children;
    public final Content content;
    public final String key;

    /**
     * Reads a snapshot of the given store and its children.
     */
    public StoreTree(StateHolder store) {
        this.children = new SafeMap<>();
        this.key = store.key;
        ViewState state = store.getState();
        // A state that is not a ContentProvider leaves content null, so toStore later yields a
        // holder with no state set.
        ContentProvider provider = state instanceof ContentProvider ? (ContentProvider) state : null;
        if (provider != null) {
            this.content = provider.getContent();
        } else {
            this.content = null;
        }

        for (ZipPair entry : store.children.toEntries()) {
            String childKey = (String) entry.first;
            StateHolder childStore = (StateHolder) entry.second;
            // The recursion goes as deep as the store nesting, and each child snapshot is
            // independent of the live store.
            StoreTree child = new StoreTree(childStore);
            this.children.map.put(childKey, child);
        }
    }

    /**
     * Writes this tree into a new store.
     */
    public final StateHolder toStore() {
        StateHolder result = new StateHolder(this.key);
        Content content = this.content;
        if (content != null) {
            Object value = content.getContent();
            // Content whose value is not a ViewState is skipped, leaving the new holder's state at
            // its default.
            ViewState state = value instanceof ViewState ? (ViewState) value : null;
            if (state != null) {
                result.setState(state);
            }
        }

        for (ZipPair<String, StoreTree> entry : this.children.toEntries()) {
            String childKey = entry.first;
            StateHolder childStore = entry.second.toStore();
            result.children.map.put(childKey, childStore);
        }

        return result;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
