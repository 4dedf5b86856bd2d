/*
 * Runnable that reports success: each run calls the stored callback with true, whatever else has
 * happened.
 */
package app.persistence;

import app.common.BooleanCallback;

public class CompletionNotifier implements Runnable {
    public final BooleanCallback callback;

    public CompletionNotifier(PersistenceController store, BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onResult(true);
    }
}
