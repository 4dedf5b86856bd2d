package app.animation;

/** Mutable holder for a value */
public class ValueHolder<T> {
    public ValueHolder() {
    }
    /**
     * Lets anonymous classes write a result back, since the locals they capture must be
     * effectively final.
     */
    public T value;
}
