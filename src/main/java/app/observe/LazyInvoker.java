package app.observe;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that calls the wrapped Function0 when run, discarding its result but throwing if the
 * function returns null.
 */
public final class LazyInvoker implements Runnable {
    public final Function0 action;

    public LazyInvoker(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(this.action.invoke(), "invoke(...)");
    }
}
