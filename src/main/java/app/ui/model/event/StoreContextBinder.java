/*
 * ContextBinder that builds a GContext from a fixed key path and a held StateHolder. bind looks up
 * the held store and keeps it when its key matches the requested one. Otherwise it creates a new
 * holder for that key. The field itself is never replaced.
 */
package app.ui.model.event;

import app.observe.KeyPath;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

public final class StoreContextBinder implements ContextBinder {
    public final KeyPath path;
    public StateHolder store;

    public StoreContextBinder(KeyPath path, StateHolder store) {
        super();
        this.path = path;
        this.store = store;
    }

    @Override
    public GContext bind(String componentKey, String stateKey) {
        // Reuses the held store only when its key matches the requested state key.
        final class ExistingStoreLookup extends Lambda implements Function0 {
            ExistingStoreLookup() {
                super(0);
            }

            @Override
            public Object invoke() {
                StateHolder localStore = store;
                // A null held store passes through as null, and a store with a different key also
                // yields null; both cases lead to a fresh holder below.
                if (localStore == null || Objects.equals(localStore.key, stateKey)) {
                    return localStore;
                }
                return null;
            }
        }
        // This local variable shadows the field of the same name for the rest of the method.
        StateHolder store = (StateHolder) new ExistingStoreLookup().invoke();
        StateHolder localStore = store;
        StateHolder result;
        // For example, with a held key of "a" and a request for "b", the lookup gives null, so a
        // new StateHolder("b") is used while the field still holds "a".
        if (localStore == null) {
            result = new StateHolder(stateKey);
        } else {
            result = localStore;
        }
        return new GContext(path, result, componentKey);
    }

}
