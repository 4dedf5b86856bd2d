/*
 * Runnable that carries an event to the main thread and hands it back to EventBus.post, which
 * dispatches it there synchronously.
 */
package app.common;

public class EventDispatchTask implements Runnable {
    public final EventBus bus;
    public final Object event;

    public EventDispatchTask(EventBus bus, Object event) {

        this.bus = bus;
        this.event = event;
    }

    @Override
    public void run() {
        EventBus.post(bus, event);
    }
}
