/*
 * Handles the answer to an index upload by merging the uploaded FileInfo and the response into the
 * stored index DocumentInfo via mergeDocInfo, then saving local status. ready is cleared on every
 * response; if no index is recorded, nothing is merged or saved.
 */
package app.dropbox.sync;

import app.common.Consumer;

public class IndexResolveCallback implements Consumer<DropboxResponses.UploadResponse> {

  public final DropboxFolderManager manager;
  public final FileInfo uploaded;

  public IndexResolveCallback(DropboxFolderManager manager, FileInfo uploaded) {
    this.manager = manager;
    this.uploaded = uploaded;
  }

  @Override
  public void accept(DropboxResponses.UploadResponse rsp) {
    manager.folderState.ready = false;
    DocumentInfo index = manager.folderState.index;
    if (index != null) {
      manager.folderState.index = DropboxFolderManager.mergeDocInfo(this.uploaded, rsp, index);
      manager.saveLocalStatus(null);
    }
  }
}
