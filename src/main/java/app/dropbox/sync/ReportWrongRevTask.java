/*
 * Main-thread runnable that sends a DeleteResponse with WRONG_REV to the PeekCallback's outer
 * callback; it does nothing when that callback is null.
 */
package app.dropbox.sync;

public class ReportWrongRevTask implements Runnable {
    private final PeekCallback callback;

    public ReportWrongRevTask(PeekCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.callback != null) {
            callback.callback.accept(new DropboxResponses.DeleteResponse(DropboxResponses.ResponseResult.WRONG_REV));
        }
    }
}
