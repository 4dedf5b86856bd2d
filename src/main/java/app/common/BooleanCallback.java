/*
 * Callback that receives a single true or false outcome.
 */
package app.common;

public interface BooleanCallback {
    public void onResult(boolean result);
}
