/*
 * Merges a freshly read local index with the document held by a FileRecord, writes the merge to
 * the record's file and then saves it locally. The merged document, or null, is handed to the
 * result listener. Loaded sections come first, followed by the local sections whose identifier
 * matches none of the loaded ones. Proxies come only from the loaded document, and a failed file
 * save stops the chain before the local save.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.StringsListener;
import app.idea.list.ProxySection;
import app.persistence.IndexDocument;

import java.util.ArrayList;
import java.util.Objects;

public class IndexReadCallback implements StringsListener {

  private final StringsListener resultCallback;
  private final DropboxFolderManager folderManager;
  private final FileRecord loadedIndex;

  public IndexReadCallback(DropboxFolderManager folderManager, FileRecord loadedIndex, StringsListener resultCallback) {
    this.folderManager = folderManager;
    this.loadedIndex = loadedIndex;
    this.resultCallback = resultCallback;
  }

  @Override
  public void onStrings(IndexDocument localDoc) {
    Logger2.buffer.write("DropboxFolderManager", "--action_ensureIndexDocumentAvailability: After reading index document (with localDoc = "+localDoc+")");
    IndexDocument loaded = loadedIndex.target;
    Objects.requireNonNull(folderManager);
    // Merge the local sections with the sections of the loaded document, loaded ones first
    ArrayList<ProxySection> sections = (ArrayList<ProxySection>) localDoc.sections.clone();
    // Removal happens on the clone, so the list being iterated is not changed during the loop.
    for (ProxySection localSection : localDoc.sections) {
      for (ProxySection loadedSection : loaded.sections) {
        if (localSection.identifier.equals(loadedSection.identifier)) {
          sections.remove(localSection);
        }
      }
    }
    // Example: with local A, B, C and loaded B, D, the loop leaves A, C and this insert gives B,
    // D, A, C.
    sections.addAll(0, loaded.sections);
    final IndexDocument merged = IndexDocument.copy(loaded.proxies, sections);
    // saveLocally is reached only after the file save succeeds; each failure reports null.
    merged.saveToFile(loadedIndex.file, new BooleanCallback() {
      @Override
      public void onResult(boolean ok) {
        if (!ok) {
          resultCallback.onStrings(null);
        } else {
          merged.saveLocally(new BooleanCallback() {
            @Override
            public void onResult(boolean ok) {
              resultCallback.onStrings(ok ? merged : null);
            }
          });
        }
      }
    });
  }
}
