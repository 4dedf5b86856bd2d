package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;

import app.text.Strings;

/**
 * Calls a(path) on the client and passes an EnsureFolderResponse to callback on the calling
 * thread, not posted to main.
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
    DropboxResponses.ResponseResult result = DropboxResponses.ResponseResult.OK;
    // OTHER_ERROR is kept for every failure except the conflict case below.
    DropboxResponses.EnsureFolderResponse response = new DropboxResponses.EnsureFolderResponse(DropboxResponses.ResponseResult.OTHER_ERROR);
    try {
      client.getClient().a(path);

      response = new DropboxResponses.EnsureFolderResponse(result);
    } catch (a.d.a.b0.h.d e) {// A write conflict on the path also counts as success
      a.d.a.b0.h.c ex = e.a_5;
      a.d.a.b0.h.c.b tag = ex.a_5;
      if (tag == a.d.a.b0.h.c.b.PATH) {
        if (tag != a.d.a.b0.h.c.b.PATH) {
          throw new IllegalStateException(Strings.newBuilder("Invalid tag: required Tag.PATH, but was Tag.")
              .append(ex.a_5.name()).toString());
        }
        // A CONFLICT reason turns this failure into OK.
        boolean conflic = ex.b_3.a_5 == a.d.a.b0.h.v0.b.CONFLICT;
        if (conflic) {
          response = new DropboxResponses.EnsureFolderResponse(result);
        }
      }
    } catch (Exception e) {
      // Logged and reported as an error event, yet the callback still receives OTHER_ERROR.
      Logger2.logException("DropboxClient", "--ensureFolder failed", e);
      DropboxClient.postErrorEvent(client, e);
    }
    if (callback != null) {
      callback.accept(response);
    }
  }
}
