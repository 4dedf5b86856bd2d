/*
 * Generic callback that receives either a successful result or an exception.
 */
package app.purchase;

public interface IapCallback<T> {
    void onSuccess(T result);
    void fail(Exception e);
}
