/*
 * Runs on the poll queue and hands control to DropboxClient.longPollLoop for one folder. If that
 * loop throws a DbxException, polling for the folder ends. A SettingsScreen event is posted, the
 * folder's cursor is removed under the cursors lock, and the queue is quit.
 */
package app.dropbox.sync;

import app.events.Screen.SettingsScreen;
import app.common.EventBus;
import app.common.Logger2;
import app.common.ThreadQueue;

import com.dropbox.core.DbxException;

public class LongPollStarter implements Runnable {

  public final DropboxClient client;
  public final String folderPath;
  public final ThreadQueue queue;

  public LongPollStarter(DropboxClient client, String remoteFolderPath, ThreadQueue queue) {
    this.client = client;
    this.folderPath = remoteFolderPath;
    this.queue = queue;
  }

  @Override
  public void run() {
    Logger2.buffer.write("DropboxClient", ">>longPollRunBlock: remoteFolderPath=" + folderPath);
    try {
      DropboxClient.longPollLoop(client, queue, this, folderPath);
    } catch (DbxException e) {
      Logger2.logException("DropboxClient", "--startLongPollForCursor: Failed something. Folder will no longer update!", e);
      EventBus.getInstance().postAsync(new SettingsScreen());
      synchronized (client.cursors) {
        client.cursors.remove(folderPath);
      }
      queue.quit();
    }
  }
}
