/*
 * Reconciles one proxy's entry in folderState.documents with a download result. An OK download
 * that carries a revision becomes the entry's input. This is either a fresh entry or goes through
 * resolveDocConflict, with the old current and output kept. NOT_FOUND means the remote copy is
 * gone. Other results change no entry, but ready and deleted are always cleared and local status
 * is always saved.
 */
package app.dropbox.sync;

import app.common.Consumer;

public class ProxyDeleteCallback implements Consumer<DropboxResponses.DownloadResponse> {

  public final DropboxFolderManager manager;
  public final String name;
  public final String proxyName;
  public final DropboxFolderManager owner;

  public ProxyDeleteCallback(DropboxFolderManager manager, String name, String proxyName, DropboxFolderManager owner) {
    this.manager = manager;
    this.name = name;
    this.proxyName = proxyName;
    this.owner = owner;
  }

  @Override
  public void accept(DropboxResponses.DownloadResponse rsp) {
    manager.folderState.ready = false;
    manager.folderState.deleted = false;

    if (rsp.result == DropboxResponses.ResponseResult.OK && rsp.rev != null) {
      FileInfo curr = new FileInfo(name, rsp.rev);
      DocumentInfo docInfo = manager.folderState.documents.get(proxyName);
      if (docInfo == null) {
        manager.folderState.documents.put(proxyName, new DocumentInfo(curr, null, null));
      } else {
        manager.folderState.documents.put(proxyName, manager.resolveDocConflict(proxyName, new DocumentInfo(curr, docInfo.current, docInfo.output)));
      }
    } else if (rsp.result == DropboxResponses.ResponseResult.NOT_FOUND) {
      DocumentInfo docInfo = manager.folderState.documents.get(proxyName);
      if (docInfo == null) {
        // we do nothing
      } else if (docInfo.output == null || docInfo.output.equals(FileInfo.EMPTY)) {
        manager.folderState.documents.put(proxyName, new DocumentInfo(null, FileInfo.EMPTY, null));
        manager.listener.proxyDeleted(owner, proxyName);
      } else {
        // A local output exists: keep it, without its revision
        manager.folderState.documents.put(proxyName, new DocumentInfo(null, FileInfo.EMPTY, docInfo.output.withRev(null)));
      }
    }
    manager.saveLocalStatus(null);
  }

}
