/*
 * Closes the stream before passing the document, or null, on to the listener; a failure to close
 * is ignored, so the listener is still called.
 */
package app.persistence;

import app.common.LocalizationListener;

import java.io.BufferedInputStream;

public final class StreamClosingCallback implements LocalizationListener {
    public final BufferedInputStream stream;
    public final LocalizationListener listener;
    public StreamClosingCallback(BufferedInputStream stream, LocalizationListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void onLocalization(IdeaDocument document) {
        try {
            stream.close();
        } catch (Exception ignore) {
        }
        listener.onLocalization(document);
    }
}
