/*
 * Checked exception keeping the message, with code set once as a public final field.
 */
package app.exception;

/** A failed crash upload; code tells the kind (see CrashBackend). */
public class UploadException extends Exception {
    public final int code;

    public UploadException(String message, int code) {
        super(message);
        this.code = code;
    }
}
