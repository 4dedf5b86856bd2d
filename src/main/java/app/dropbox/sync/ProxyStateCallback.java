package app.dropbox.sync;

import app.common.Consumer;

public class ProxyStateCallback implements Consumer<DropboxResponses.UploadResponse> {

  public final DropboxFolderManager state;
  public final String path;
  public final FileInfo rev;

  public ProxyStateCallback(DropboxFolderManager state, String path, FileInfo rev) {
    this.state = state;
    this.path = path;
    this.rev = rev;
  }

  /**
   * The upload outcome is merged into the document at path and saved. A path with no entry is
   * skipped, but ready is cleared either way.
   */
  @Override
  public void accept(DropboxResponses.UploadResponse rsp) {
    state.folderState.ready = false;

    DocumentInfo docInfo = state.folderState.documents.get(path);
    if (docInfo != null) {
      state.folderState.documents.put(path, DropboxFolderManager.mergeDocInfo(rev, rsp, docInfo));
      state.saveLocalStatus(null);
    }
  }
}
