/*
 * Finds a local copy of an attachment and hands it to the callback on the main thread. The file
 * queued for upload is preferred over the downloaded copy. When neither exists, the callback gets
 * null, and a folder state of InSync or SyncFailed is switched to NeedsSync first.
 */
package app.dropbox.sync;

import app.model.ImageKey;
import app.common.FileCallback;
import app.common.ThreadQueue;

import com.brirolia.mindly.dropbox.AttachmentSyncState;
import com.brirolia.mindly.dropbox.DropboxFolderManagerState;

import java.io.File;

public class AttachmentLocateRunnable implements Runnable {

  public final DropboxFolderManager manager;
  public final ImageKey attachment;
  public final FileCallback callback;

  public AttachmentLocateRunnable(DropboxFolderManager manager, ImageKey attachment, FileCallback callback) {
    this.manager = manager;
    this.attachment = attachment;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Both paths are resolved up front, and the upload path wins whenever its file exists.
    File file = manager.uploadFile(attachment.fullName);
    File downloaded = manager.attachmentFile(attachment.fullName);

    if (!file.exists()) {
      if (downloaded.exists()) {
        file = downloaded;
      } else {
        file = null;
      }
    }

    if (file != null) {
      final File result = file;
      ThreadQueue.postToMain(new Runnable() {
        @Override
        public void run() {
          callback.onFile(result);
        }
      });
    } else {
      ThreadQueue.postToMain(new Runnable() {
        @Override
        public void run() {
          DropboxFolderManagerState folderState = manager.folderState;
          // The state is read and changed inside the posted runnable, so on the main thread rather
          // than the worker; states other than InSync and SyncFailed are left as they are.
          if (folderState.syncState == AttachmentSyncState.InSync || folderState.syncState == AttachmentSyncState.SyncFailed) {
            folderState.syncState = AttachmentSyncState.NeedsSync;
          }
          callback.onFile(null);
        }
      });
    }

  }
}
