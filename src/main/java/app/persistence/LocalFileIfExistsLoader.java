/*
 * Runnable that reads the document from the app's files directory, under the last path segment of
 * its fileUrl, which is where saveLocally writes. It fills the IdeaDocument in place and posts
 * true or false to the callback on the main thread. The file is opened with AtomicFile.openRead,
 * which first restores a leftover backup from an interrupted atomic write.
 */
package app.persistence;

import android.util.AtomicFile;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.ui.Settings2;

import java.io.File;
import java.io.InputStream;

public class LocalFileIfExistsLoader implements Runnable {

    public final IdeaDocument document;
    public final BooleanCallback callback;

    public LocalFileIfExistsLoader(IdeaDocument ideaDocument, BooleanCallback booleanCallback) {
        this.document = ideaDocument;
        this.callback = booleanCallback;
    }

    public void run() {
        InputStream inputStream = null;
        try {
            String name = new File(this.document.fileUrl).getName();
            File file = new File(Settings2.context.getFilesDir(), name);
            inputStream = new AtomicFile(file).openRead();
            // Fields read before an exception stay set on the shared document even though false is
            // reported.
            this.document.readFrom(inputStream);
            ThreadQueue.postToMain(new Runnable() {
                public void run() {
                    LocalFileIfExistsLoader.this.callback.onResult(true);
                }
            });
        } catch (Exception e) {
            // A missing file is an ordinary failure here: openRead throws, and the callback
            // receives false. The callback must be non-null on both paths.
            Logger2.logException("IdeaDocument", "readFromLocalFileIfExists: Generated exception: " + e.getMessage(), e);
            ThreadQueue.postToMain(new Runnable() {
                public void run() {
                    LocalFileIfExistsLoader.this.callback.onResult(false);
                }
            });
        } finally {
            // The stream is closed whether or not parsing succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th) {
                }
            }
        }
    }
}
