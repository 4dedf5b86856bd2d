/*
 * Cancelable that runs a stored removal callback.
 */
package app.ui.model.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RemoveObserverHandle implements Cancelable {
    public Function0<Unit> removeObserver;

    public RemoveObserverHandle(Function0<Unit> removeObserver) {
        super();
        this.removeObserver = removeObserver;
    }

    @Override
    public void cancel() {
        Function0<Unit> handler = removeObserver;
        if (handler != null) {
            handler.invoke();
        }
        // Clearing the callback after the first cancel makes later calls do nothing, so removal
        // runs at most once.
        this.removeObserver = null;
    }
}
