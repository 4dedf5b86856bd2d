/*
 * Completion callback for a silent index resolution: it logs and clears folderState.deleted
 * whatever the save result was, and sends no notification.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;
import app.common.Logger2;

public class SilentResolveCallback implements BooleanCallback {

  public final DropboxFolderManager manager;

  public SilentResolveCallback(DropboxFolderManager manager) {
    this.manager = manager;
  }

  @Override
  public void onResult(boolean success) {
    Logger2.buffer.write("DropboxFolderManager", "--action_resolveIndexFileState: Resolved silently index document (no notifications)");
    this.manager.folderState.deleted = false;
  }
}
