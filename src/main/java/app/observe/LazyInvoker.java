package app.observe;

import i.u.b.a_2;
import i.u.c.j_2;

/**
 * Wraps the action as a Runnable, invoking it on every run.
 */
public final class LazyInvoker implements Runnable {
    public final a_2 action;

    public LazyInvoker(a_2 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        j_2.d(this.action.invoke(), "invoke(...)");
    }
}
