/*
 * Runs after the local status has been saved or created. On success it marks the manager's folder
 * state as current and stale, then rescans the .mndl files in the app files directory and the
 * attachments directory. On failure it only logs, and the state is left unchanged.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;
import app.common.Logger2;

import app.ui.Settings2;

import com.brirolia.mindly.persistence.LocalStorageState;

public class SaveStatusCallback implements BooleanCallback {

    public final DropboxFolderManager manager;

    public SaveStatusCallback(final DropboxFolderManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            manager.folderState.deleted = false;
            manager.folderState.stale = true;
            manager.folderState.staleFiles = DropboxFolderManager.listFilesWithSuffix(Settings2.context.getFilesDir(), ".mndl");
            manager.folderState.newFiles = DropboxFolderManager.listFilesWithSuffix(LocalStorageState.getAttachmentsDirectory(),null);
        } else {
            // Nothing is retried here, so the folder state stays as it was.
            Logger2.logError("DropboxFolderManager", "--action_initializeFolderStatus: saveOrCreateLocalStatus FAILED - will REMAIN pending forever.");
        }
    }
}
