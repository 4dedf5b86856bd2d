/*
 * Adds no state; message and code go unchanged to UploadException.
 */
package app.exception;

/** The collector could not be reached (code 1) or refused the upload (code 0). */
public class BackendUploadException extends UploadException {
    public BackendUploadException(String message, int code) {
        super(message, code);
    }
}
