/*
 * Deletes a path through the Dropbox client on the calling thread and posts a DeleteResponse to
 * the optional callback on the main thread. The result starts as OTHER_ERROR and becomes OK only
 * after delete returns. A DeleteErrorException is only logged, while any other exception is also
 * posted as an error event.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;
import app.common.ThreadQueue;

import com.dropbox.core.v2.files.DeleteErrorException;

public class DeleteFileTask implements Runnable {

  private final DropboxClient client;
  private final String path;
  private final Consumer callback;

  public DeleteFileTask(DropboxClient client, String path, Consumer callback) {
    this.client = client;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void run() {
    DropboxResponses.ResponseResult result = DropboxResponses.ResponseResult.OTHER_ERROR;
    try {
      client.getClient().delete(path);
      result = DropboxResponses.ResponseResult.OK;
      DropboxClient.postSuccessEvent(client);
    } catch (DeleteErrorException e) {
      Logger2.logException("DropboxClient", "--doDeleteFile: Delete failed with dbxFiles.DeleteException", e);
    } catch (Exception e) {
      DropboxClient.postErrorEvent(client, e);
      Logger2.logException("DropboxClient", "--doDeleteFile: Call to delete failed miserabely", e);
    } finally {
      // Runs in finally, so the callback receives a response even after a failure.
      if (callback != null) {
        final DropboxResponses.DeleteResponse resp = new DropboxResponses.DeleteResponse(result);
        ThreadQueue.postToMain(new Runnable() {
          public void run() {
            callback.accept(resp);
          }
        });
      }
    }
  }
}
