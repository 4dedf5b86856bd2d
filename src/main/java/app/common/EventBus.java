/*
 * Routes events to handlers registered per exact event class, and dispatches only on the main
 * thread. post checks the calling thread: on the main thread it calls handlers at once while
 * holding the bus lock; elsewhere it wraps the event in an EventDispatchTask, which calls post
 * again once it runs on the main thread. register and unregister change the shared subscriber map
 * under the same lock.
 */
package app.common;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public class EventBus {
    public static class Subscription {
        public final Subscriber handler;
        public final Object target;

        public Subscription(Object target, Subscriber handler) {
            this.target = target;
            this.handler = handler;
        }
    }
    public static EventBus instance;
    public HashMap<Class<?>, ArrayList<Subscription>> subscribers = new HashMap<>();
    /**
     * Lookup uses event.getClass(), so a subclass event reaches only handlers registered for that
     * subclass, and a null event throws here.
     */
    public static void post(EventBus bus, Object event) {
        Objects.requireNonNull(bus);
        Class<?> eventType = event.getClass();
        Looper mainThreadLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainThreadLooper) {
            synchronized (bus) {
                ArrayList<Subscription> subs = bus.subscribers.get(eventType);
                if (subs != null) {
                    // Iterating a copy lets a handler register or unregister during dispatch
                    // without a ConcurrentModificationException; such changes apply from the next
                    // post.
                    for (Subscription s : new ArrayList<>(subs)) {
                        s.handler.onEvent(event);
                    }
                }
            }
        } else {
            ThreadQueue.postToMain(new EventDispatchTask(bus, event));
        }
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) instance = new EventBus();
        return instance;
    }

    public void register(Object subscriber, Class<?> eventType, Subscriber handler) {
        synchronized (this) {
            ArrayList<Subscription> subs = subscribers.get(eventType);
            if (subs == null) {
                subs = new ArrayList<>();
                subscribers.put(eventType, subs);
            }
            subs.add(new Subscription(subscriber, handler));
        }
    }

    // post an event
    public void postAsync(final Object event) {
        ThreadQueue.postToMain(new Runnable() {
            @Override
            public void run() {
                post(EventBus.this, event);
            }
        });
    }

    /**
     * Matches by identity with the target given at register time, removing each of its
     * subscriptions for every event type; emptied lists stay in the map.
     */
    public void unregister(Object subscriber) {
        synchronized (this) {
            for (Class<?> eventType : subscribers.keySet()) {
                Iterator<Subscription> iterator = subscribers.get(eventType).iterator();
                while (iterator.hasNext()) {
                    Subscription subscription = iterator.next();
                    if (subscription.target == subscriber) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public interface Subscriber {
        void onEvent(Object event);
    }
}
