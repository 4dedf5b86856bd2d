package app.persistence;

import com.brirolia.mindly.persistence.LocalStorageState;

/**
 * Tells the state's callback that the indexed file fileName (a "local:/" URL) exists, so the index
 * keeps its entry.
 */
public class DeleteNotifier implements Runnable {
    public final LocalStorageState state;
    public final String fileName;

    public DeleteNotifier(LocalStorageState state, String fileName) {
        this.state = state;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        state.callback.onDocumentExists(state, this.fileName);
    }
}
