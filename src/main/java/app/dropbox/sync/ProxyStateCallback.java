/*
 * Handles the response to a proxy upload: it clears ready, then merges the uploaded FileInfo and
 * the response into that path's DocumentInfo with mergeDocInfo and saves local status. A path with
 * no entry stays absent and nothing is saved.
 */
package app.dropbox.sync;

import app.common.Consumer;

public class ProxyStateCallback implements Consumer<DropboxResponses.UploadResponse> {

  public final DropboxFolderManager manager;
  public final String path;
  public final FileInfo uploaded;

  public ProxyStateCallback(DropboxFolderManager manager, String path, FileInfo uploaded) {
    this.manager = manager;
    this.path = path;
    this.uploaded = uploaded;
  }

  @Override
  public void accept(DropboxResponses.UploadResponse rsp) {
    manager.folderState.ready = false;

    DocumentInfo docInfo = manager.folderState.documents.get(path);
    if (docInfo != null) {
      manager.folderState.documents.put(path, DropboxFolderManager.mergeDocInfo(uploaded, rsp, docInfo));
      manager.saveLocalStatus(null);
    }
  }
}
