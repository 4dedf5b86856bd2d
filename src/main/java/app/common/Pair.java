/*
 * Immutable holder of two values; it has no equals or hashCode of its own, so pairs compare by
 * identity.
 */
package app.common;

public class Pair<X, Y> {
    public final X x;
    public final Y y;

    public Pair(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
