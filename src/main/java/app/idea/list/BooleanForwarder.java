package app.idea.list;

import app.common.BooleanCallback;
import kotlin.jvm.functions.Function1;

/**
 * Forwards the result to a handler.
 */
public final class BooleanForwarder implements BooleanCallback {

    /**
     * Unlike BooleanCallbackAdapter, the handler's return value is discarded without any check.
     */
    public final Function1 handler;
    public BooleanForwarder(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onResult(boolean bool) {
        handler.invoke(bool);
    }
}
