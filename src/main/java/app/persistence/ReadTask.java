/*
 * Runs on the file queue for IndexDocument.readFromFile. It fills the given document from the file
 * using the URL scheme, then posts the result to the main thread. The listener receives the
 * document on success and null on any failure, never a partly read document.
 */
package app.persistence;

import app.common.Logger2;
import app.common.StringsListener;
import app.common.ThreadQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class ReadTask implements Runnable {
    public final File file;
    public final IndexDocument document;
    public final String urlScheme;
    public final StringsListener listener;

    public ReadTask(File file, IndexDocument result, String urlScheme, StringsListener listener) {
        this.file = file;
        this.document = result;
        this.urlScheme = urlScheme;
        this.listener = listener;
    }

    @Override
    public void run() {
        InputStream stream = null;

        try {
            stream = new FileInputStream(this.file);
            this.document.readFromStream(stream, this.urlScheme);
            ThreadQueue.postToMain(new ReadCompletionNotifier(this));
        } catch (Exception e) {
            // A missing file lands here too, because FileInputStream throws when the file cannot
            // be opened.
            Logger2.exception("IndexDocument", "readFromLocalFileIfExists: Generated exception: " + e.getMessage(), e);
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    ReadTask.this.listener.onStrings(null);
                }
            });
        } finally {
            // Makes sure the stream is closed on every path. Closing a FileInputStream a second
            // time after readFromStream has closed it does nothing, and any close error is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }

        }

    }
}
