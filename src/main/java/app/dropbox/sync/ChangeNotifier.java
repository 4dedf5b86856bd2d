/*
 * Delivers a fetched folder listing to the client's current listener when run, casting it to the
 * folder-change listener and doing nothing if no listener is set at that moment.
 */
package app.dropbox.sync;

public class ChangeNotifier implements Runnable {

    public final LongPollResultHandler owner;
    public final DropboxResponses.ListFolderResponse changes;

    public ChangeNotifier(LongPollResultHandler owner, DropboxResponses.ListFolderResponse changes) {
        this.owner = owner;
        this.changes = changes;
    }

    @Override
    public void run() {
        DropboxClient.VolatileListener listener = owner.client.volatileListener;
        if (null != listener) {
            ((DropboxFolderManager.FolderChangeListener) listener).onAllFilesFetched(owner.folderPath, changes.entries);
        }
    }
}
