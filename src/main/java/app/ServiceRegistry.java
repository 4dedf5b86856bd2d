/*
 * Keeps one object per Class key in a single shared instance. register replaces any earlier object
 * for the same key. Both calls lock the instance, so threads can register and look up at the same
 * time.
 */
package app;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services by their type, registered at start (CrashHandler.install) and looked up by
 * the parts that use them.
 */
public class ServiceRegistry {
    public static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final Map<Class<?>, Object> services = new HashMap<>();

    public synchronized void register(Class<?> type, Object service) {
        services.put(type, service);
    }

    /** Returns null when nothing is registered for type. */
    public synchronized Object getService(Class<?> type) {
        return services.get(type);
    }
}
