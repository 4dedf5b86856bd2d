package app.dropbox.sync;

import app.common.BooleanCallback;

import com.brirolia.mindly.dropbox.AttachmentSyncState;

public class SyncStateResetCallback implements BooleanCallback {

  public final DropboxFolderManager state;

  public SyncStateResetCallback(DropboxFolderManager state) {
    this.state = state;
  }

  /**
   * The result is ignored. The folder is marked not deleted and NeedsSync even when the save
   * failed.
   */
  @Override
  public void onResult(boolean success) {
    state.folderState.deleted = false;
    state.folderState.syncState = AttachmentSyncState.NeedsSync;
  }
}
