/*
 * Turns a boolean outcome into a LocalizationListener call: true passes the held document on,
 * false passes null.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.LocalizationListener;

public final class ResultForwarder implements BooleanCallback {
    public final LocalizationListener listener;
    public final IdeaDocument idea;

    public ResultForwarder(LocalizationListener listener, IdeaDocument idea) {
        this.listener = listener;
        this.idea = idea;
    }

    @Override
    public void onResult(boolean result) {
        listener.onLocalization(result ? idea : null);
    }
}
