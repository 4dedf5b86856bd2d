/*
 * Wraps a boolean callback so that the owning fragment stops waiting first and the wrapped
 * callback then receives the unchanged result.
 */
package app.ui;

import app.common.BooleanCallback;

public final class ForwardingCallback implements BooleanCallback {
    public final BooleanCallback delegate;
    public final NewIdeaListViewFragment finisher;

    @Override
    public final void onResult(boolean success) {
        finisher.stopWaiting();
        delegate.onResult(success);
    }

    public ForwardingCallback(NewIdeaListViewFragment finisher, BooleanCallback delegate) {
        this.finisher = finisher;
        this.delegate = delegate;
    }
}
