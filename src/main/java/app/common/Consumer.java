/*
 * Callback that takes one item of type T and returns nothing.
 */
package app.common;

public interface Consumer<T> {
    void accept(T item);
}
