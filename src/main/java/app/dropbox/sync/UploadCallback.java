/*
 * BooleanCallback for an index document save. It clears the deleted flag, then reports null to the
 * SyncMarker on failure, or a FileRecord pairing the file with the document on success.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;
import app.persistence.IndexDocument;

import java.io.File;

public class UploadCallback implements BooleanCallback {
  private final DropboxFolderManager folderManager;
  private final SyncMarker handler;
  private final File file;
  private final IndexDocument localDoc;

  public UploadCallback(DropboxFolderManager folderManager, SyncMarker handler, File file, IndexDocument localDoc) {
    this.folderManager = folderManager;
    this.handler = handler;
    this.file = file;
    this.localDoc = localDoc;
  }

  @Override
  public void onResult(boolean ok) {
    folderManager.folderState.deleted = false;
    if (!ok) {
      handler.onLoaded(null);
    } else {
      handler.onLoaded(new FileRecord(file, localDoc));
    }
  }
}
