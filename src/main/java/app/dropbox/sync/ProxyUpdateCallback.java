package app.dropbox.sync;

import app.common.Consumer;

public class ProxyUpdateCallback implements Consumer<DropboxResponses.DeleteResponse> {

  public final DropboxFolderManager state;
  public final String path;

  public ProxyUpdateCallback(DropboxFolderManager state, String path) {
    this.state = state;
    this.path = path;
  }

  @Override
  public void accept(DropboxResponses.DeleteResponse rsp) {
    state.folderState.ready = false;

    DocumentInfo docInfo = state.folderState.documents.get(path);
    if (docInfo != null) {
      DocumentInfo newInfo = docInfo;
      DropboxResponses.ResponseResult result = rsp.result;
      // OK and NOT_FOUND both count as deleted remotely. Current becomes EMPTY, and the output is
      // kept without its revision, or dropped if it has no name.
      if (result != DropboxResponses.ResponseResult.OK && result != DropboxResponses.ResponseResult.NOT_FOUND) {
        // WRONG_REV clears the input. Any other error leaves the entry as it was, though it is
        // still saved.
        if (result == DropboxResponses.ResponseResult.WRONG_REV) {
          newInfo = new DocumentInfo(FileInfo.EMPTY, newInfo.current, newInfo.output);
        }
      } else {
        FileInfo input = newInfo.output;
        if (FileInfo.hasName(input)) {
          input = input.withRev(null);
        } else {
          input = null;
        }
        newInfo = new DocumentInfo(newInfo.input, FileInfo.EMPTY, input);
      }
      state.folderState.documents.put(path, newInfo);
      state.saveLocalStatus(null);
    }
  }
}
