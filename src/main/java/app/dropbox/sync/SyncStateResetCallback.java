/*
 * Completion callback that, whether or not the save succeeded, clears folderState.deleted and sets
 * the attachment sync state to NeedsSync.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;

import com.brirolia.mindly.dropbox.AttachmentSyncState;

public class SyncStateResetCallback implements BooleanCallback {

  public final DropboxFolderManager manager;

  public SyncStateResetCallback(DropboxFolderManager manager) {
    this.manager = manager;
  }

  @Override
  public void onResult(boolean success) {
    manager.folderState.deleted = false;
    manager.folderState.syncState = AttachmentSyncState.NeedsSync;
  }
}
