/*
 * BackendCall builds one only after isSuccessful, so the codes it produces lie in 200..299.
 */
package app.network;

/** A successful backend answer: its HTTP status and body text. */
public class BackendResponse {
    public final int code;
    public final String body;

    public BackendResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
