package app.dropbox.sync;

import app.model.ImageKey;
import app.common.FileCallback;
import app.common.ThreadQueue;

import com.brirolia.mindly.dropbox.AttachmentSyncState;
import com.brirolia.mindly.dropbox.DropboxFolderManagerState;

import java.io.File;

public class AttachmentLocateRunnable implements Runnable {

  public final DropboxFolderManager state;
  public final ImageKey attachment;
  public final FileCallback callback;

  public AttachmentLocateRunnable(DropboxFolderManager state, ImageKey att, FileCallback callback) {
    this.state = state;
    this.attachment = att;
    this.callback = callback;
  }

  @Override
  public void run() {
    File fi = state.uploadFile(attachment.fullName);
    File fd = state.attachmentFile(attachment.fullName);

    // A pending upload copy takes priority over the downloaded attachment file. null means neither
    // file exists.
    if (!fi.exists()) {
      if (fd.exists()) {
        fi = fd;
      } else {
        fi = null;
      }
    }

    if (fi != null) {
      final File result = fi;
      ThreadQueue.postToMain(new Runnable() {
        @Override
        public void run() {
          callback.onFile(result);
        }
      });
    } else {
      // When neither file exists, an InSync or SyncFailed folder is set back to NeedsSync before
      // the callback gets null. Other states are left alone.
      ThreadQueue.postToMain(new Runnable() {
        @Override
        public void run() {
          DropboxFolderManagerState fState = state.folderState;
          if (fState.syncState == AttachmentSyncState.InSync || fState.syncState == AttachmentSyncState.SyncFailed) {
            fState.syncState = AttachmentSyncState.NeedsSync;
          }
          callback.onFile(null);
        }
      });
    }

  }
}
