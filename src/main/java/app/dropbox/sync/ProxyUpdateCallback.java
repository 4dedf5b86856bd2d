/*
 * Applies the result of a remote delete to one proxy's entry. OK and NOT_FOUND both count as
 * removed: current becomes EMPTY, and a named output keeps its name but loses its revision, while
 * an unnamed one becomes null. WRONG_REV empties the input instead. Any other result stores the
 * entry unchanged. Missing entries are skipped without saving.
 */
package app.dropbox.sync;

import app.common.Consumer;

public class ProxyUpdateCallback implements Consumer<DropboxResponses.DeleteResponse> {

  public final DropboxFolderManager manager;
  public final String path;

  public ProxyUpdateCallback(DropboxFolderManager manager, String path) {
    this.manager = manager;
    this.path = path;
  }

  @Override
  public void accept(DropboxResponses.DeleteResponse rsp) {
    manager.folderState.ready = false;

    DocumentInfo docInfo = manager.folderState.documents.get(path);
    if (docInfo != null) {
      DocumentInfo newInfo = docInfo;
      DropboxResponses.ResponseResult result = rsp.result;
      if (result != DropboxResponses.ResponseResult.OK && result != DropboxResponses.ResponseResult.NOT_FOUND) {
        if (result == DropboxResponses.ResponseResult.WRONG_REV) {
          newInfo = new DocumentInfo(FileInfo.EMPTY, newInfo.current, newInfo.output);
        }
      } else {
        FileInfo output = newInfo.output;
        if (FileInfo.hasName(output)) {
          output = output.withRev(null);
        } else {
          output = null;
        }
        newInfo = new DocumentInfo(newInfo.input, FileInfo.EMPTY, output);
      }
      manager.folderState.documents.put(path, newInfo);
      manager.saveLocalStatus(null);
    }
  }
}
