package app.dropbox.sync;

import app.common.Consumer;

public class IndexResolveCallback implements Consumer<DropboxResponses.UploadResponse> {

  public final DropboxFolderManager state;
  public final FileInfo rev;

  public IndexResolveCallback(DropboxFolderManager state, FileInfo rev) {
    this.state = state;
    this.rev = rev;
  }

  /**
   * The upload outcome is merged into the stored index and saved. When no index is held, only the
   * ready flag is cleared.
   */
  @Override
  public void accept(DropboxResponses.UploadResponse rsp) {
    state.folderState.ready = false;
    DocumentInfo index = state.folderState.index;
    if (index != null) {
      state.folderState.index = DropboxFolderManager.mergeDocInfo(this.rev, rsp, index);
      state.saveLocalStatus(null);
    }
  }
}
