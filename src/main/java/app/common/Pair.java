package app.common;

/**
 * An immutable pair of references with no equals or hashCode, so two pairs compare by identity.
 */
public class Pair<X, Y> {
    public final X first;
    public final Y second;

    public Pair(X x, Y y) {
        this.first = x;
        this.second = y;
    }
}
