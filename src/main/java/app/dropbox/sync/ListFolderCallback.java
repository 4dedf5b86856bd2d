/*
 * Consumer for the listing of the main Dropbox folder. It clears the ready and verified flags. On
 * OK it applies the remote entries to the folder state, marks local documents for checking against
 * those entries, saves the local status without a callback and sets loaded. On failure it only
 * logs.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;

public class ListFolderCallback implements Consumer{
  private final DropboxFolderManager folderManager;

  public ListFolderCallback(DropboxFolderManager folderManager) {
    this.folderManager = folderManager;
  }

  @Override
  public void accept(Object response) {
    DropboxResponses.ListFolderResponse resp = (DropboxResponses.ListFolderResponse) response;
    folderManager.folderState.ready = false;
    folderManager.folderState.verified = false;

    if (resp.result == DropboxResponses.ResponseResult.OK) {
      DropboxFolderManager.applyRemoteFileList(folderManager, resp.entries);
      DropboxFolderManager.markMissingLocalDocumentsForCheck(folderManager, resp.entries);

      folderManager.saveLocalStatus(null);

      // loaded is set right after the save call is made, without waiting for the save to finish,
      // and is left untouched on failure.
      folderManager.folderState.loaded = true;
    } else {
      Logger2.logError("DropboxFolderManager", "--action_listDropboxContents: listFolderContents FAILED - will try again later");
    }
  }
}
