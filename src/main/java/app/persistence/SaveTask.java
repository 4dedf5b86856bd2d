/*
 * Runs on the file queue for IndexDocument.saveToFile. It writes the snapshot document as JSON to
 * the target file and reports the outcome on the main thread through SaveSuccessNotifier or
 * SaveErrorNotifier.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.ThreadQueue;

import java.io.File;
import java.io.FileOutputStream;

public class SaveTask implements Runnable {
    public final File file;
    public final IndexDocument document;
    public final BooleanCallback callback;

    public SaveTask(IndexDocument owner, File file, IndexDocument document, BooleanCallback callback) {
        this.file = file;
        this.document = document;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger2.Companion.log("IndexDocument", "Now working to save document");
        FileOutputStream stream = null;

        try {
            stream = new FileOutputStream(this.file);
            this.document.writeToStream(stream);
            // Closing here, inside the try, lets a failed close count as a failed save. Clearing
            // the reference stops the finally block from closing the stream a second time.
            stream.close();
            stream = null;
            Logger2.Companion.log("IndexDocument", "About to post on main queue");
            ThreadQueue.postToMain(new SaveSuccessNotifier(this));
        } catch (Exception e) {
            Logger2.exception("IndexDocument", "open: Generated exception: " + e.getMessage(), e);
            ThreadQueue.postToMain(new SaveErrorNotifier(this));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }

        }

    }
}
