/*
 * Consumer for a folder result: it clears the ready and deleted flags and sets changed only on OK.
 * A failure leaves changed as it was.
 */
package app.dropbox.sync;

import app.common.Consumer;

public class ReportStatusCallback implements Consumer {
  private final DropboxFolderManager folderManager;

  public ReportStatusCallback(DropboxFolderManager folderManager) {
    this.folderManager = folderManager;
  }

  @Override
  public void accept(Object object) {
    DropboxResponses.EnsureFolderResponse result = (DropboxResponses.EnsureFolderResponse) object;
    folderManager.folderState.ready = false;
    folderManager.folderState.deleted = false;
    if (result.result == DropboxResponses.ResponseResult.OK) {
      folderManager.folderState.changed = true;
    }
  }
}
