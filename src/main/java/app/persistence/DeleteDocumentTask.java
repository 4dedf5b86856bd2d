/*
 * Deletes a named file in the app's private files directory and reports the outcome to a callback
 * through ThreadQueue.postToMain. The callback gets true when the delete call returns normally and
 * false when anything in the try block throws.
 */
package app.persistence;

import android.util.AtomicFile;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.text.Strings;
import app.ui.Settings2;

import com.brirolia.mindly.persistence.LocalStorageState;

import java.io.File;

public class DeleteDocumentTask implements Runnable {
    public final String fileName;
    public final BooleanCallback callback;

    public DeleteDocumentTask(final LocalStorageState state, String fileName, BooleanCallback callback) {
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            File file = new File(Settings2.context.getFilesDir(), this.fileName);
            AtomicFile atomicFile = new AtomicFile(file);
            // AtomicFile.delete removes the file and its backup. A missing file raises no
            // exception, so the callback still gets true.
            atomicFile.delete();
            Logger2.Companion.log("LocalStorageState", "Result of document deletion attempt = true");
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    DeleteDocumentTask.this.callback.onResult(true);
                }
            });
        } catch (Exception e) {
            // Any exception from the try block ends here, including one raised while reaching the
            // files directory, and the callback gets false.
            Logger2.exception("LocalStorageState", Strings.newBuilder("deleteDocument: Generated exception: ").append(e.getMessage()).toString(), e);
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    DeleteDocumentTask.this.callback.onResult(false);
                }
            });
        }

    }
}
