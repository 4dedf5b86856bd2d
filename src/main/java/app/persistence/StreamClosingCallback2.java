/*
 * Wraps a BooleanCallback so that the given input stream is closed before the result is passed on.
 * A failure to close is ignored, so the wrapped callback still runs with the same result.
 */
package app.persistence;

import app.common.BooleanCallback;

import java.io.FileInputStream;
import java.io.IOException;

public class StreamClosingCallback2 implements BooleanCallback {
    public final FileInputStream stream;
    public final BooleanCallback callback;

    public StreamClosingCallback2(CallbackFactory factory, FileInputStream stream, BooleanCallback callback) {
        this.stream = stream;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean result) {
        try {
            this.stream.close();
        } catch (IOException e) {
        }

        this.callback.onResult(result);
    }
}
