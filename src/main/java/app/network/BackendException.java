/*
 * super(error) also makes the failure the cause, so stack traces show it, while error keeps it at
 * hand with its concrete type.
 */
package app.network;

/**
 * A failed backend call: networkError when the server could not be reached (error is the I/O
 * failure), else the server answered with an error status.
 */
public class BackendException extends Exception {
    public final boolean networkError;
    public final Exception error;

    public BackendException(boolean networkError, Exception error) {
        super(error);
        this.networkError = networkError;
        this.error = error;
    }
}
