/*
 * Decides a conditional delete from a peek result. Not found reports OTHER_ERROR, and found with
 * no revision reports OK. A revision that differs from the expected one reports WRONG_REV. A
 * matching revision queues a DeleteFileTask on the Dropbox queue with the same outer callback. The
 * three reports are runnables posted to the main thread.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.ThreadQueue;

import java.util.Objects;

public class PeekCallback implements Consumer {
    private DropboxClient client;
    public final Consumer callback;
    private final String revision;
    private final String path;

    public PeekCallback(DropboxClient client, Consumer callback, String revision, String path) {

        this.client = client;
        this.callback = callback;
        this.revision = revision;
        this.path = path;
    }

    @Override
    public void accept(Object object) {
        DropboxClient.PeekFileResponse resp = (DropboxClient.PeekFileResponse) object;
        if (!resp.result) {
            ThreadQueue.postToMain(new ReportErrorTask(this));
        } else {
            String foundRev = resp.rev;
            if (foundRev == null) {
                ThreadQueue.postToMain(new ReportSuccessTask(this));
            } else {
                // When revision is null, any non-null found revision counts as different.
                if (!foundRev.equals(revision)) {
                    ThreadQueue.postToMain(new ReportWrongRevTask(this));
                } else {
                    // Revision has not changed, delete the file
                    Objects.requireNonNull(client);
                    // The outer callback is passed straight to DeleteFileTask, which delivers its
                    // own DeleteResponse.
                    ThreadQueue.getDropboxQueue().post(new DeleteFileTask(client, path, callback));
                }
            }
        }
    }
}
