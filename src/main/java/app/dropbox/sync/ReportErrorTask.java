/*
 * Main-thread runnable that sends a DeleteResponse with OTHER_ERROR to the PeekCallback's outer
 * callback; it does nothing when that callback is null.
 */
package app.dropbox.sync;

public class ReportErrorTask implements Runnable {
    private final PeekCallback callback;

    public ReportErrorTask(PeekCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.callback != null) {
            callback.callback.accept(new DropboxResponses.DeleteResponse(DropboxResponses.ResponseResult.OTHER_ERROR));
        }
    }
}
