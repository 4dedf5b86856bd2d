/*
 * Bridges a BooleanCallback to a Kotlin function: each result is passed to the handler, and a null
 * return from the handler fails the non-null check.
 */
package app.idea.list;

import app.common.BooleanCallback;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BooleanCallbackAdapter implements BooleanCallback {

    public final Function1 handler;

    public BooleanCallbackAdapter(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onResult(boolean value) {
        Intrinsics.checkNotNullExpressionValue(handler.invoke(value), "invoke(...)");
    }

}
