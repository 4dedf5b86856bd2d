/*
 * Runs on the file queue and writes a document snapshot through AtomicFile, then posts the outcome
 * to the main thread as an AtomicSaveResult. Writing goes through startWrite and finishWrite. On
 * an exception, failWrite discards the partial new file and leaves the earlier contents in place.
 * A null callback is allowed; in that case nothing is posted.
 */
package app.persistence;

import android.util.AtomicFile;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.text.Strings;

import java.io.File;
import java.io.FileOutputStream;

public class IdeaDocument$AtomicSaveTask implements Runnable {

    public final File targetFile;
    public final IdeaDocument snapshot;
    public final BooleanCallback callback;

    public IdeaDocument$AtomicSaveTask(IdeaDocument document, File file, IdeaDocument snapshot, BooleanCallback callback) {
        this.targetFile = file;
        this.snapshot = snapshot;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger2.writer.logInfo("IdeaDocument", "--saveOrCreateLocally: Now working to save document");
        AtomicFile atomicFile = new AtomicFile(this.targetFile);
        FileOutputStream stream = null;
        // Set by the inner catch so that rollback and the false notification happen after the try,
        // on one path, whether startWrite, writeTo or finishWrite threw.
        boolean failed = false;

        try {
            try {
                stream = atomicFile.startWrite();
                this.snapshot.writeTo(stream);
                atomicFile.finishWrite(stream);
            } catch (Exception e) {
                Logger2.logException("IdeaDocument", "saveOrCreateLocally: Generated exception: " + e.getMessage(), e);
                failed = true;
            }
        } catch (Throwable e) {
            // Report the failure before letting the error propagate
            if (this.callback != null) {
                Logger2.writer.logInfo("IdeaDocument", Strings.concatBool("--saveOrCreateLocally: About to post on main queue a notification about success=", false));
                ThreadQueue.postToMain(new IdeaDocument$AtomicSaveTask$AtomicSaveResult(this, false));
            }
            // Throwables that are not Exceptions reach this outer catch. They are reported as
            // failure first, so the callback still fires, and are then rethrown.
            throw e;
        }

        if (failed) {
            // stream stays null when startWrite itself threw, so there is no partial write to roll
            // back.
            if (stream != null) {
                try {
                    // Errors from the rollback are swallowed so that the failure notification
                    // below still goes out.
                    atomicFile.failWrite(stream);
                } catch (Throwable e) {
                }
            }
            if (this.callback == null) {
                return;
            }
            Logger2.writer.logInfo("IdeaDocument", Strings.concatBool("--saveOrCreateLocally: About to post on main queue a notification about success=", false));
            ThreadQueue.postToMain(new IdeaDocument$AtomicSaveTask$AtomicSaveResult(this, false));
            return;
        }

        // Reached only when startWrite, writeTo and finishWrite all completed.
        if (this.callback != null) {
            Logger2.writer.logInfo("IdeaDocument", Strings.concatBool("--saveOrCreateLocally: About to post on main queue a notification about success=", true));
            ThreadQueue.postToMain(new IdeaDocument$AtomicSaveTask$AtomicSaveResult(this, true));
        }

    }
}
