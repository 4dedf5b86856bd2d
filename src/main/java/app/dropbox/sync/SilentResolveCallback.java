package app.dropbox.sync;

import app.common.BooleanCallback;
import app.common.Logger2;

public class SilentResolveCallback implements BooleanCallback {

  public final DropboxFolderManager state;

  public SilentResolveCallback(DropboxFolderManager state) {
    this.state = state;
  }

  @Override
  public void onResult(boolean success) {
    Logger2.buffer.write("DropboxFolderManager", "--action_resolveIndexFileState: Resolved silently index document (no notifications)");
    this.state.folderState.deleted = false;
  }
}
