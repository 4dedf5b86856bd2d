/*
 * Forwards a boolean result to another callback after first ending the fragment's waiting state.
 */
package app.ui;

import app.common.BooleanCallback;

public final class ChainedCallback implements BooleanCallback {

    // vars
    public final NewIdeaListViewFragment primary;
    public final BooleanCallback delegate;

    public ChainedCallback(NewIdeaListViewFragment primary, BooleanCallback delegate) {
        this.primary = primary;
        this.delegate = delegate;
    }


    // public interface
    @Override
    public final void onResult(boolean result) {
        // Runs before the delegate, so the wait ends even if the delegate throws.
        primary.stopWaiting();
        delegate.onResult(result);
    }
}
