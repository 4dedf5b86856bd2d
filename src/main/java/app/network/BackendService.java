/*
 * INSTANCE is one shared Impl. Its cached pool creates threads as calls need them, reuses idle
 * ones and ends those that stay idle for a minute.
 */
package app.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs the backend calls. */
public interface BackendService {
    BackendService INSTANCE = new Impl();

    class Impl implements BackendService {
        /** The backend calls run here, off the caller's thread. */
        public final Executor executor = Executors.newCachedThreadPool();
    }
}
