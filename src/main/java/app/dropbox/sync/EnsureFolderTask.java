/*
 * Maps the outcome of createFolder to an OK or OTHER_ERROR response. The response starts as
 * OTHER_ERROR and becomes OK when the call returns or when the path already conflicts with an
 * existing entry. Other exceptions are logged and posted as an error event, while the folder-error
 * branch only decides the result.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;
import app.common.ThreadQueue;

import app.text.Strings;

import com.dropbox.core.v2.files.CreateFolderError;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.WriteError;

/**
 * Calls createFolder(path) on the client and passes an EnsureFolderResponse to callback on the
 * main thread.
 */
public class EnsureFolderTask implements Runnable {
  private final DropboxClient client;
  private final String path;
  private final Consumer callback;

  public EnsureFolderTask(DropboxClient client, String path, Consumer callback) {

    this.client = client;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void run() {
    // result holds the OK value shared by both success paths; response holds what is finally
    // delivered.
    DropboxResponses.ResponseResult result = DropboxResponses.ResponseResult.OK;
    DropboxResponses.EnsureFolderResponse response = new DropboxResponses.EnsureFolderResponse(DropboxResponses.ResponseResult.OTHER_ERROR);
    try {
      client.getClient().createFolder(path);

      response = new DropboxResponses.EnsureFolderResponse(result);
    } catch (CreateFolderErrorException e) {// A write conflict on the path also counts as success
      CreateFolderError error = e.errorValue;
      CreateFolderError.Tag tag = error.tag();
      if (tag == CreateFolderError.Tag.PATH) {
        if (tag != CreateFolderError.Tag.PATH) {
          throw new IllegalStateException(Strings.newBuilder("Invalid tag: required Tag.PATH, but was Tag.")
              .append(error.tag().name()).toString());
        }
        // A CONFLICT write error means something already exists at the path, so the folder is
        // treated as ensured. Other path write errors keep OTHER_ERROR.
        if (error.getPathValue().tag() == WriteError.Tag.CONFLICT) {
          response = new DropboxResponses.EnsureFolderResponse(result);
        }
      }
    } catch (Exception e) {
      Logger2.logException("DropboxClient", "--ensureFolder failed", e);
      DropboxClient.postErrorEvent(client, e);
    }
    // Posted after the try, so it is reached on success and after either catch block finishes
    // normally.
    if (callback != null) {
      final DropboxResponses.EnsureFolderResponse finalResponse = response;
      ThreadQueue.postToMain(new Runnable() {
        public void run() {
          callback.accept(finalResponse);
        }
      });
    }
  }
}
