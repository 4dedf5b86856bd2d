/*
 * Runnable that reads a document from an arbitrary file with a plain FileInputStream, with no
 * AtomicFile backup recovery. It fills the IdeaDocument in place and posts true or false to the
 * callback on the main thread, so the callback must be non-null.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.ThreadQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class LocalFileLoader implements Runnable {

    public final IdeaDocument document;
    public final File file;
    public final BooleanCallback callback;

    public LocalFileLoader(IdeaDocument ideaDocument, File file, BooleanCallback booleanCallback) {
        this.document = ideaDocument;
        this.file = file;
        this.callback = booleanCallback;
    }

    public void run() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(this.file);
            // On a parse error, fields already read stay set on the document even though false is
            // reported.
            this.document.readFrom(inputStream);
            ThreadQueue.postToMain(new Runnable() {
                public void run() {
                    LocalFileLoader.this.callback.onResult(true);
                }
            });
        } catch (Exception e) {
            // Missing files, I/O errors and JSON errors all end here and are reported as false.
            Logger2.logException("IdeaDocument", "readFromLocalFile: Generated exception: " + e.getMessage(), e);
            ThreadQueue.postToMain(new Runnable() {
                public void run() {
                    LocalFileLoader.this.callback.onResult(false);
                }
            });
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th) {
                }
            }
        }
    }
}
