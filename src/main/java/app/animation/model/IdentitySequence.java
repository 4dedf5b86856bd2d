package app.animation.model;

/**
 * Hands out increasing identity numbers.
 */
public final class IdentitySequence {
    public static int lastIdentity;

    public static final int nextIdentity() {
        // Pre-increment, so the first identity is 1; not synchronized.
        return ++lastIdentity;
    }
}
