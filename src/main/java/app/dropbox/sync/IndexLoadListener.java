/*
 * On a loaded record, posts a LocalIndexLoader to the file queue; its IndexReadCallback merges the
 * local index into the record's document. The merged result then reaches the inner listener. When
 * a document arrives, the listener locks the state, stores the file name as the output slot,
 * notifies the manager's listener with the fallback manager, loads new proxies and saves the local
 * status, in that order.
 */
package app.dropbox.sync;

import app.common.Logger2;
import app.common.StringsListener;
import app.common.ThreadQueue;
import app.persistence.IndexDocument;
import app.persistence.LocalIndexLoader;

import java.util.Objects;

/** Loads the index document of a read file record and hands it to the persistence listener. */
public class IndexLoadListener implements SyncMarker{
  private final DropboxFolderManager folderManager;
  private final DropboxFolderManager fallbackManager;

  public IndexLoadListener(final DropboxFolderManager folderManager, DropboxFolderManager fallbackManager) {
    this.folderManager = folderManager;
    this.fallbackManager = fallbackManager;
  }

  @Override
  public void onLoaded(final FileRecord record) {
    if (record == null) {
      Logger2.buffer.write("DropboxFolderManager", "--action_ensureIndexDocumentAvailability: We could not read the doc - a real issue!");
      folderManager.folderState.deleted = false;
      return;
    }
    StringsListener onIndexRead = new StringsListener() {
      @Override
      public void onStrings(IndexDocument localDoc) {
        folderManager.folderState.deleted = false;
        // A null document means the merge chain failed on save or local save; then only the
        // deleted flag is cleared.
        if (localDoc != null) {
          folderManager.folderState.locked = true;
          FileInfo info = new FileInfo(record.file.getName(), null);
          DocumentInfo index = folderManager.folderState.index;
          // input and current are copied from the state as it is when the callback runs, not as it
          // was when onLoaded started.
          folderManager.folderState.index = new DocumentInfo(index.input, index.current, info);
          folderManager.listener.onIndexDocument(fallbackManager, localDoc);
          DropboxFolderManager.ensureNewLocalDocumentsLoadedAsProxies(folderManager, localDoc);
          folderManager.saveLocalStatus(null);
        }
      }
    };
    Objects.requireNonNull(folderManager);
    IndexReadCallback readCallback = new IndexReadCallback(folderManager, record, onIndexRead);
    Logger2.buffer.write("IndexDocument", ">>readFromLocalFileIfExists: Will check if mindly.index exists and load contents");
    ThreadQueue.getFileQueue().post(new LocalIndexLoader(readCallback));
  }

}
