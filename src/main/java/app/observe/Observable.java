package app.observe;

import app.ui.model.event.Cancelable;
import app.ui.model.event.RemoveObserverHandle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores callbacks under ids from its own counter in a LinkedHashMap, so notifyObservers calls
 * them in registration order with the same payload. observe wraps a callback in an
 * ObserverRegistration and returns a RemoveObserverHandle built around a function that deletes
 * just that id, so registering one function twice gives two independent entries. Callbacks should
 * not add or remove observers during notification, because the map's iterator does not allow
 * changes while it is iterating.
 */
public final class Observable<T> {
    public Function0<Integer> idGenerator = IdGeneratorFactory.createIDGenerator();
    public Map<Integer, ObserverRegistration<T>> observers = new LinkedHashMap();

    public final void notifyObservers(T payload) {
        Iterator<Map.Entry<Integer, ObserverRegistration<T>>> iterator = this.observers.entrySet().iterator();

        while (iterator.hasNext()) {
            iterator.next().getValue().callback.invoke(payload);
        }

    }

    public final Cancelable observe(Function1<? super T, Unit> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        final int id = this.idGenerator.invoke();
        this.observers.put(id, new ObserverRegistration(observer));
        return new RemoveObserverHandle(new Function0() {
            @Override
            public Object invoke() {
                observers.remove(id);
                return Unit.INSTANCE;
            }
        });
    }
}
