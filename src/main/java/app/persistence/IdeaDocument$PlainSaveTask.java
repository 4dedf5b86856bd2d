/*
 * Runs on the file queue and writes a document snapshot directly into the target file with a
 * FileOutputStream. It then always posts a PlainSaveResult to the main thread, so the callback
 * must be non-null. There is no backup or rollback. Opening the stream truncates any existing
 * file, so a failure partway through leaves only what had been written.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.ThreadQueue;

import java.io.File;
import java.io.FileOutputStream;

public class IdeaDocument$PlainSaveTask implements Runnable {

    public final File targetFile;
    public final IdeaDocument snapshot;
    public final BooleanCallback callback;

    public IdeaDocument$PlainSaveTask(IdeaDocument document, File file, IdeaDocument snapshot, BooleanCallback callback) {
        this.targetFile = file;
        this.snapshot = snapshot;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger2.writer.logInfo("IdeaDocument", "--saveOrCreateLocally: Now working to save document");
        FileOutputStream stream = null;

        try {
            // Opening the stream empties an existing target file before anything is written.
            stream = new FileOutputStream(this.targetFile);
            this.snapshot.writeTo(stream);
            stream.close();
        } catch (Throwable e) {
            // If logging the failure itself throws, the stream is still closed and false is still
            // posted, and then the logging error is rethrown.
            try {
                Logger2.logException("IdeaDocument", "open: Generated exception: " + e.getMessage(), e);
            } catch (Throwable e1) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable e2) {
                    }
                }
                Logger2.writer.logInfo("IdeaDocument", "--saveOrCreateLocally: About to post on main queue a notification about success");
                ThreadQueue.postToMain(new IdeaDocument$PlainSaveTask$PlainSaveResult(this, false));
                throw e1;
            }
            // Close errors are ignored so that the false notification is always posted after a
            // failed write.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e1) {
                }
            }
            Logger2.writer.logInfo("IdeaDocument", "--saveOrCreateLocally: About to post on main queue a notification about success");
            ThreadQueue.postToMain(new IdeaDocument$PlainSaveTask$PlainSaveResult(this, false));
            return;
        }

        // Reached only when writeTo and close both finished without throwing.
        Logger2.writer.logInfo("IdeaDocument", "--saveOrCreateLocally: About to post on main queue a notification about success");
        ThreadQueue.postToMain(new IdeaDocument$PlainSaveTask$PlainSaveResult(this, true));
    }
}
