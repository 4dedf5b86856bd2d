/*
 * Downloads one attachment into its local attachment path and reports the file, or null, through
 * the file callback, then completes the background task with deliverResult(null). The remote call
 * is asynchronous. Its response is wrapped in a FileDeliveryRunnable and posted to the main
 * thread, which does both the callback and the completion, so the task finishes only once the
 * download answers.
 */
package app.dropbox.sync;

import app.model.ImageKey;
import app.common.Consumer;
import app.common.FileCallback;
import app.common.Logger2;
import app.common.ThreadQueue;

import java.io.File;

public class DownloadAttachmentTask extends VoidBackgroundTask {

  public final DropboxFolderManager manager;
  public final ImageKey attachment;
  public final FileCallback fileCallback;

  public DownloadAttachmentTask(DropboxFolderManager manager, ImageKey attachment, FileCallback callback) {
    this.manager = manager;
    this.attachment = attachment;
    this.fileCallback = callback;
  }

  @Override
  public void run() {
    Logger2.buffer.write("DropboxFolderManager", "--downloadAttachment: now looking for att=" + this.attachment);

    // An inactive folder short-circuits: the callback gets null on the calling thread and the task
    // completes without any network call.
    if (!manager.folderState.active) {
      fileCallback.onFile(null);
      deliverResult(null);
      return;
    }

    final File localFile = manager.attachmentFile(attachment.fullName);
    String remoteFileName = DropboxFolderManager.attachmentUrl(attachment.fullName);

    Logger2.buffer.write("DropboxFolderManager", ">>downloadAttachment: Will try get Attachment " + attachment + " to download into " + localFile);
    final DownloadAttachmentTask task = this;
    manager.dropboxClient.downloadFile(remoteFileName, localFile, new Consumer<DropboxResponses.DownloadResponse>() {
      @Override
      public void accept(DropboxResponses.DownloadResponse rsp) {
        Logger2.buffer.write("DropboxFolderManager", "downloadAttachment: downloadFileFromDropbox rsp=" + rsp);
        // Any result other than OK delivers null, so the callback cannot tell a missing remote
        // file from another failure.
        File fileToDeliver = rsp.result == DropboxResponses.ResponseResult.OK ? localFile : null;
        ThreadQueue.postToMain(new FileDeliveryRunnable(task, fileToDeliver));
      }
    });

  }
}
