/*
 * Reads a whole IdeaDocument from the stream inside run and posts it to the listener through
 * ThreadQueue.postToMain. If reading throws, the exception is logged and null is posted instead.
 * The stream is left open for its owner to close.
 */
package app.persistence;

import app.common.Logger2;
import app.common.LocalizationListener;
import app.common.ThreadQueue;

import java.io.InputStream;

public final class MindlyImportTask implements Runnable {

    public final InputStream input;

    public final LocalizationListener listener;

    public MindlyImportTask(InputStream input, LocalizationListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            final IdeaDocument importedDocument = new IdeaDocument();
            importedDocument.readFrom(input);
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onLocalization(importedDocument);
                }
            });
        } catch (Exception ex) {
            Logger2.logException("Data", "ERROR: Could not read import Mindly data ", ex);
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onLocalization(null);
                }
            });
        }
    }
}
