/*
 * Reads a DropboxFolderManagerState from a file on the thread that runs it, then posts the result
 * to the main thread through ThreadQueue and hands it to the callback. Any failure yields null
 * instead of an exception, so the consumer must handle null.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;
import app.common.ThreadQueue;

import com.brirolia.mindly.dropbox.DropboxFolderManagerState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class LocalStatusLoader implements Runnable {
    public final File file;
    public final Consumer callback;

    public LocalStatusLoader(final File file, final Consumer callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger2.buffer.log("DropboxFolderManager", "--loadLocalStatus: Now working to load status (in sharedFileDispatchQueue)");

        final DropboxFolderManagerState state;

        InputStream fileIs = null;
        DropboxFolderManagerState state0 = null;
        // Every exception, including a missing file, is logged and leaves state0 null. The finally
        // block closes the stream whether or not reading succeeded.
        try {
            fileIs = new FileInputStream(file);
            state0 = DropboxFolderManagerState.readFrom(fileIs);
        } catch (Exception e) {
            Logger2.logException("DropboxFolderManager", "readFromLocalFileIfExists: Generated exception: " + e.getMessage(), e);
        } finally {
            if (fileIs != null) {
                try {
                    fileIs.close();
                } catch (Throwable ignore) {
                }
            }
        }
        // Copied into a final local so the anonymous Runnable below can capture it.
        state = state0; // On failure, state is null

        ThreadQueue.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.accept(state);
            }
        });
    }
}
