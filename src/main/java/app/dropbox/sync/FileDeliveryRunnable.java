/*
 * Finishes a DownloadAttachmentTask on the main thread: it passes the file (null on failure) to
 * its callback, then completes the task with deliverResult(null).
 */
package app.dropbox.sync;

import java.io.File;

public class FileDeliveryRunnable implements Runnable {

  public final DownloadAttachmentTask task;
  public final File file;

  public FileDeliveryRunnable(DownloadAttachmentTask task, File file) {
    this.task = task;
    this.file = file;
  }

  @Override
  public void run() {
    task.fileCallback.onFile(this.file);
    this.task.deliverResult(null);
  }

}
