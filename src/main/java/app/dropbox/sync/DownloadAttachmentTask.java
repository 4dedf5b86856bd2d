package app.dropbox.sync;

import app.model.ImageKey;
import app.common.Consumer;
import app.common.FileCallback;
import app.common.Logger2;
import app.common.ThreadQueue;

import java.io.File;

public class DownloadAttachmentTask extends VoidBackgroundTask {

  public final DropboxFolderManager state;
  public final ImageKey attachment;
  public final FileCallback callback2;

  public DownloadAttachmentTask(DropboxFolderManager state, ImageKey att, FileCallback callback) {
    this.state = state;
    this.attachment = att;
    this.callback2 = callback;
  }

  @Override
  public void run() {
    Logger2.buffer.write("DropboxFolderManager", "--downloadAttachment: now looking for att=" + this.attachment);

    // An inactive folder answers at once with a null file and finishes the task without
    // downloading.
    if (!state.folderState.active) {
      callback2.onFile(null);
      deliverResult(null);
      return;
    }

    final File localFile = state.attachmentFile(attachment.fullName);
    String remoteFileName = DropboxFolderManager.attachmentUrl(attachment.fullName);

    Logger2.buffer.write("DropboxFolderManager", ">>downloadAttachment: Will try get Attachment " + attachment + " to download into " + localFile);
    final DownloadAttachmentTask task = this;
    // Delivery is posted to the main thread, with null for any non-OK result. The task result is
    // delivered only then, not when run returns.
    state.dropboxClient.downloadFile(remoteFileName, localFile, new Consumer<DropboxResponses.DownloadResponse>() {
      @Override
      public void accept(DropboxResponses.DownloadResponse rsp) {
        Logger2.buffer.write("DropboxFolderManager", "downloadAttachment: downloadFileFromDropbox rsp=" + rsp);
        File fileToDeliver = rsp.result == DropboxResponses.ResponseResult.OK ? localFile : null;
        ThreadQueue.postToMain(new FileDeliveryRunnable(task, fileToDeliver));
      }
    });

  }
}
