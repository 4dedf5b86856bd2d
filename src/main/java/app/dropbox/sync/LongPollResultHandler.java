/*
 * Handles a folder re-listing made during long polling. On OK it records the returned cursor for
 * the folder and posts a ChangeNotifier with the listing to the main thread. Otherwise it removes
 * the folder's cursor and posts a SettingsScreen event. In both cases onDone is posted to the poll
 * queue afterwards.
 */
package app.dropbox.sync;

import app.events.Screen.SettingsScreen;
import app.common.Consumer;
import app.common.EventBus;
import app.common.Logger2;
import app.common.ThreadQueue;

import com.dropbox.core.v2.files.ListFolderLongpollResult;

public class LongPollResultHandler implements Consumer<DropboxClient.FileEntry> {

  public final DropboxClient client;
  public final String folderPath;
  public final ListFolderLongpollResult pollResult;
  public final ThreadQueue queue;
  public final Runnable onDone;

  public LongPollResultHandler(DropboxClient client, String remoteFolderPath, ListFolderLongpollResult pollResult, ThreadQueue queue, Runnable onDone) {
    this.client = client;
    this.folderPath = remoteFolderPath;
    this.pollResult = pollResult;
    this.queue = queue;
    this.onDone = onDone;
  }

  @Override
  public void accept(DropboxClient.FileEntry result) {
    if (result.file.result == DropboxResponses.ResponseResult.OK) {
      Logger2.logError("DropboxClient", "--longPollRunBlock: Received succesfully " + result.file.entries.size() + " entries for " + folderPath);
      // cursors is a shared map, so both the put here and the remove below lock on the map itself.
      synchronized (client.cursors) {
        client.cursors.put(folderPath, result.revision);
      }
      ThreadQueue.postToMain(new ChangeNotifier(this, result.file));
    } else {
      Logger2.logError("DropboxClient", "--longPollRunBlock: listFolderContents: Failed with " + pollResult + " as result of long poll. Folder will no longer update!");
      EventBus.getInstance().postAsync(new SettingsScreen());
      synchronized (client.cursors) {
        client.cursors.remove(folderPath);
      }
    }
    // Posted on both branches, so onDone runs after a failed listing too.
    queue.post(onDone);
  }
}
