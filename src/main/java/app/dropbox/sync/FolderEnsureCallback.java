/*
 * Consumer for a folder result: it clears the ready flag and sets the attachment sync state to
 * CheckDownloadNeed on OK, or to SyncFailed otherwise.
 */
package app.dropbox.sync;

import app.common.Consumer;

import com.brirolia.mindly.dropbox.AttachmentSyncState;

public class FolderEnsureCallback implements Consumer{

  private final DropboxFolderManager folderManager;

  public FolderEnsureCallback(DropboxFolderManager folderManager) {
    this.folderManager = folderManager;
  }

  @Override
  public void accept(Object object) {
    // A value that is not a DownloadResponse throws ClassCastException here.
    DropboxResponses.DownloadResponse result = (DropboxResponses.DownloadResponse) object;
    folderManager.folderState.ready = false;
    if (result.result == DropboxResponses.ResponseResult.OK) {
      folderManager.folderState.syncState = AttachmentSyncState.CheckDownloadNeed;
    }
    else {
      folderManager.folderState.syncState = AttachmentSyncState.SyncFailed;
    }
  }
}
