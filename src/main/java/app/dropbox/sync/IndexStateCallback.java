/*
 * Receives the result of loading the index document. On success the listener observes it and new
 * local documents are loaded as proxies. On failure the recorded index becomes the pending info
 * without its input. Either way deleted is cleared first and local status is saved last.
 */
package app.dropbox.sync;

import app.persistence.IndexDocument;
import app.common.Logger2;
import app.common.StringsListener;

public class IndexStateCallback implements StringsListener {

  public final DropboxFolderManager manager;
  public final DropboxFolderManager owner;
  public final DocumentInfo pending;

  public IndexStateCallback(DropboxFolderManager manager, DropboxFolderManager owner, DocumentInfo pending) {
    this.manager = manager;
    this.owner = owner;
    this.pending = pending;
  }

  @Override
  public void onStrings(IndexDocument doc) {
    manager.folderState.deleted = false;
    if (doc != null) {
      Logger2.buffer.write("DropboxFolderManager", "--action_resolveIndexFileState: Loaded index document and now calling delegate to observe it");
      // Let the listener observe the loaded index, then load new local documents as proxies
      manager.listener.onIndexDocument(owner, doc);
      DropboxFolderManager.ensureNewLocalDocumentsLoadedAsProxies(manager, doc);
    } else {
      // The index could not be loaded: drop the downloaded input
      manager.folderState.index = pending.withoutInput(null);
      Logger2.buffer.write("DropboxFolderManager", "--action_resolveIndexFileConflict: ERROR: We could not load IndexDocument so we ignore it");
    }

    // Saving runs on both branches, so the index reset made on failure is persisted as well.
    manager.saveLocalStatus(null);

  }
}
