/*
 * Source of a single integer count.
 */
package app.common;

public interface IntSource {
    int getCount();
}
