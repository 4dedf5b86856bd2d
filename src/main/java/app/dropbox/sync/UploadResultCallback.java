/*
 * Consumer for an upload result that first clears the ready flag. On OK it sets the sync state to
 * CheckUploadNeed and starts an asynchronous move of the local file to the target file. Any other
 * result sets SyncFailed.
 */
package app.dropbox.sync;

import app.common.Consumer;

import com.brirolia.mindly.dropbox.AttachmentSyncState;

import java.io.File;

public class UploadResultCallback implements Consumer{

  private final DropboxFolderManager folderManager;
  private final File localFile;
  private final File targetFile;

  public UploadResultCallback(DropboxFolderManager folderManager, File localFile, File targetFile) {
    this.folderManager = folderManager;

    this.localFile = localFile;
    this.targetFile = targetFile;
  }

  @Override
  public void accept(Object object) {
    DropboxResponses.UploadResponse result = (DropboxResponses.UploadResponse) object;
    folderManager.folderState.ready = false;
    if (result.result == DropboxResponses.ResponseResult.OK) {
      folderManager.folderState.syncState = AttachmentSyncState.CheckUploadNeed;
      // The sync state is set before the move starts. The move's result goes to a callback that
      // ignores it, so a failed move leaves the state unchanged.
      DropboxFolderManager.moveFileAsync(localFile, targetFile, new EmptyBooleanCallback(UploadResultCallback.this));
    }
    else {
      folderManager.folderState.syncState = AttachmentSyncState.SyncFailed;
    }
  }
}
