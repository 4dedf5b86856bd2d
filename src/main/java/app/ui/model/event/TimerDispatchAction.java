/*
 * Timer callback for a Dispatcher. It clears the dispatcher's blockDispatched flag. Then, if no
 * work is in progress, it prints and resets the timers; otherwise it performs another dispatch.
 */
package app.ui.model.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TimerDispatchAction extends Lambda implements Function0 {
    public final Dispatcher owner;

    public TimerDispatchAction(Dispatcher dispatcher) {
        super(0);
        this.owner = dispatcher;
    }

    @Override
    public Object invoke() {
        this.owner.blockDispatched = false;
        if (this.owner.inProgressCount == 0) {
            Dispatcher._access$printAndResetTimers(this.owner);
        } else {
            Dispatcher._access$performDispatch(this.owner);
        }
        return Unit.INSTANCE;
    }
}
