/*
 * Handles the listing of the attachment folder on the shared folder state. The ready flag is
 * cleared first. On OK, it collects the bare names of the file entries into a set, stores that set
 * as pendingIds and moves the sync state to CheckDownloadNeed. Any other result sets SyncFailed
 * and logs.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;

import com.brirolia.mindly.dropbox.AttachmentSyncState;
import com.brirolia.mindly.dropbox.DropboxFolderManagerState;

import java.io.File;
import java.util.HashSet;

public class AttachmentListCallback implements Consumer{
  private final DropboxFolderManager folderManager;

  public AttachmentListCallback(DropboxFolderManager folderManager) {
    this.folderManager = folderManager;
  }

  @Override
  public void accept(Object response) {
    // The cast throws ClassCastException when the delivered object is not a ListFolderResponse.
    DropboxResponses.ListFolderResponse resp = (DropboxResponses.ListFolderResponse) response;
    folderManager.folderState.ready = false;
    Logger2.buffer.write("DropboxFolderManager", "action_listDropboxAttachment: listFolderContents response=" + response);
    if (resp.result == DropboxResponses.ResponseResult.OK) {
      DropboxFolderManagerState state = folderManager.folderState;
      HashSet<String> attachmentIds = new HashSet<>();
      for (DropboxResponses.Metadata entry : resp.entries) {
        if (entry instanceof DropboxResponses.FileMetadata) {
          // Folder entries are skipped and only the last path segment is kept, so /a/b/x.png adds
          // x.png; same-named files in different subfolders become one id.
          attachmentIds.add(new File(((DropboxResponses.FileMetadata) entry).path).getName());
        }
      }
      state.pendingIds = attachmentIds;
      folderManager.folderState.syncState = AttachmentSyncState.CheckDownloadNeed;
    } else {
      folderManager.folderState.syncState = AttachmentSyncState.SyncFailed;
      Logger2.buffer.write("DropboxFolderManager", "action_listDropboxAttachments: listFolderContents FAILED - will try only based on request");
    }
  }
}
