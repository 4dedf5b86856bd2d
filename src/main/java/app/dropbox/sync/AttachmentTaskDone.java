/*
 * Runs after an attachment task completes: it logs, clears the deleted and ready flags on the
 * shared folder state, and removes the finished task from downloads.
 */
package app.dropbox.sync;

import app.common.Logger2;

public class AttachmentTaskDone implements Runnable {

  private final VoidBackgroundTask task;
  private final DropboxFolderManager folderManager;

  public AttachmentTaskDone(DropboxFolderManager folderManager, VoidBackgroundTask task) {

    this.folderManager = folderManager;
    this.task = task;
  }

  @Override
  public void run() {
    Logger2.buffer.write("DropboxFolderManager", "--action_performAttachmentTask: User task completed. Now we will save status and then notify user.");
    folderManager.folderState.deleted = false;
    folderManager.folderState.ready = false;
    // Removal uses the task instance given to the constructor, so that same object must be the one
    // held in downloads.
    folderManager.folderState.downloads.remove(task);
  }
}
