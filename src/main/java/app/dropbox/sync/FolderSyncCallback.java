/*
 * Runs when a local index document has been read for a synced file. It clears the deleted flag and
 * passes the outcome on to a SyncMarker. On a null document, it first drops the matching entry
 * from the shared DocumentInfo and then reports null; otherwise it wraps the file and the document
 * in a FileRecord.
 */
package app.dropbox.sync;

import app.common.StringsListener;
import app.persistence.IndexDocument;

import java.io.File;

public class FolderSyncCallback implements StringsListener{
  private final DropboxFolderManager folderManager;
  private final SyncMarker handler;
  private final File file;
  private final FileInfo entry;

  public FolderSyncCallback(DropboxFolderManager folderManager, SyncMarker handler, File file, FileInfo entry) {
    this.folderManager = folderManager;
    this.handler = handler;
    this.file = file;
    this.entry = entry;
  }

  @Override
  public void onStrings(IndexDocument localDoc) {
    folderManager.folderState.deleted = false;
    if (localDoc == null) {
      // Comparison is by identity, so only the very FileInfo instance held in a slot is removed.
      // If entry sits in both slots, both are cleared.
      if (entry == folderManager.folderState.index.output) {
        folderManager.folderState.index = folderManager.folderState.index.withoutOutput(null);
      }
      if (entry == folderManager.folderState.index.current) {
        folderManager.folderState.index = folderManager.folderState.index.withCurrent(null);
      }
      handler.onLoaded(null);
    } else {
      handler.onLoaded(new FileRecord(file, localDoc));
    }
  }
}
