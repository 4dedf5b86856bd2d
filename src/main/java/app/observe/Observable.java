package app.observe;

import app.ui.model.event.Cancelable;
import app.ui.model.event.RemoveObserverHandle;

import i.p;
import i.u.b.a_2;
import i.u.b.l_2;
import i.u.c.j_2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Observable<T> {
    public a_2<Integer> idGenerator = IdGeneratorFactory.createIDGenerator();
    public Map<Integer, ObserverRegistration<T>> observers = new LinkedHashMap();

    public final void notifyObservers(T payload) {
        // Callbacks run in registration order. They must not add or cancel observers during
        // notification, because this iterates the live map.
        Iterator<Map.Entry<Integer, ObserverRegistration<T>>> iterator = this.observers.entrySet().iterator();

        while (iterator.hasNext()) {
            iterator.next().getValue().callback.invoke(payload);
        }

    }

    public final Cancelable observe(l_2<? super T, p> observer) {
        j_2.e(observer, "observer");
        // Observers are keyed by id, so the same callback can be registered twice and is called
        // twice.
        final int id = ((Number) this.idGenerator.invoke()).intValue();
        this.observers.put(id, new ObserverRegistration(observer));
        return (Cancelable) (new RemoveObserverHandle((a_2) (new a_2() {
            @Override
            public Object invoke() {
                // Removing by id makes a repeated cancel a no-op.
                observers.remove(id);
                return p.a;
            }
        })));
    }
}
