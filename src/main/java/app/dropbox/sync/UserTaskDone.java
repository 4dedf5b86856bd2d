/*
 * Runs after a user task completes. It saves the local status, and once the save reports back it
 * logs any failure, clears the deleted flag and removes the task from uploads.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;
import app.common.Logger2;

public class UserTaskDone implements Runnable {

  private final VoidBackgroundTask task;
  private final DropboxFolderManager folderManager;

  public UserTaskDone(DropboxFolderManager folderManager, VoidBackgroundTask task) {

    this.folderManager = folderManager;
    this.task = task;
  }

  @Override
  public void run() {
    Logger2.buffer.write("DropboxFolderManager", "--action_performUserTask: User task completed. Now we will save status and then notify user.");
    folderManager.saveLocalStatus(new BooleanCallback() {
      @Override
      public void onResult(boolean ok) {
        if (!ok) {
          Logger2.logError("DropboxFolderManager", "--action_performUserTask: saveOrCreateLocalStatus FAILED - will continue but things are bad.");
        }
        folderManager.folderState.deleted = false;
        // Removal waits for the save callback and happens even when the save failed, so the task
        // stays in uploads while the save is running.
        folderManager.folderState.uploads.remove(task);
      }
    });
  }
}
