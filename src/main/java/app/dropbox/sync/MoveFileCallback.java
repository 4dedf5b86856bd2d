/*
 * Reacts to the outcome of moving a file into the managed folder: it clears the deleted flag on
 * either outcome, and on success records the file under path as output-only document info with a
 * null rev, loads it, notifies its proxy and saves the local status.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;
import app.common.Logger2;

public class MoveFileCallback implements BooleanCallback {
    public final DropboxFolderManager manager;
    public final String path;
    public final String fileName;

    public MoveFileCallback(DropboxFolderManager manager, String path, String fileName) {
        this.manager = manager;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public void onResult(boolean result) {
        manager.folderState.deleted = false;
        if (result) {
            Logger2.LogWriter.logError("DropboxFolderManager", "--action_moveFilesIntoManagedFolded: Added new file as managed file. Will load and notify related proxy for " + path);
            FileInfo file = new FileInfo(fileName, null);
            manager.folderState.documents.put(path, new DocumentInfo(null, null, file));
            manager.loadDocumentAndNotifyProxy(path, file, null);
            manager.saveLocalStatus(null);
        }
    }

}
