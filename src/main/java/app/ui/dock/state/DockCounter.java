/*
 * Holds one shared mutable count in a static field.
 */
package app.ui.dock.state;

public final class DockCounter {
    public static int count;
}
