package app.persistence;

import com.brirolia.mindly.persistence.LocalStorageState;

/**
 * Tells the state's callback that fileName was deleted. That callback must be a
 * PersistenceListener or the cast throws.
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
        ((PersistenceListener) state.callback).notifyDeleted(state, this.fileName);
    }
}
