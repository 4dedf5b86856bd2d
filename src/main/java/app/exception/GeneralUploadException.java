/*
 * Only narrows the type; message and code pass through unchanged.
 */
package app.exception;

/** An upload failed before or outside the backend call (code 2). */
public class GeneralUploadException extends UploadException {
    public GeneralUploadException(String message, int code) {
        super(message, code);
    }
}
