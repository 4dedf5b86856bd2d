package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;
import app.common.ThreadQueue;

/**
 * Looks up the path and posts a PeekFileResponse(found, rev) to callback on the main thread.
 */
public class ClientPeekTask implements Runnable {
  private final DropboxClient client;
  private final String path;
  private final Consumer callback;

  public ClientPeekTask(DropboxClient client, String path, Consumer callback) {

    this.client = client;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Not found by default; any exception other than the one handled below leaves it so.
    DropboxClient.PeekFileResponse response = new DropboxClient.PeekFileResponse(false, null);
    try {
      a.d.a.b0.h.j0 meta = client.getClient().c(path);

      // An i_2 result counts as found with a null revision.
      if (meta instanceof a.d.a.b0.h.i_2) {
        response = new DropboxClient.PeekFileResponse(true, null);
      }

      // An n_2 result counts as found, with its h value as the revision.
      if (meta instanceof a.d.a.b0.h.n_2) {
        a.d.a.b0.h.n_2 fileMeta = (a.d.a.b0.h.n_2) meta;
        response = new DropboxClient.PeekFileResponse(true, fileMeta.h);
      }

      // The success event is posted only when the lookup returned normally.
      DropboxClient.postSuccessEvent(client);

    } catch (a.d.a.b0.h.t e) {// For this path lookup error the file is reported as present without a revision
      // Any other case of this exception keeps the not-found default and posts no event.
      a.d.a.b0.h.s ex = e.a_5;
      if (ex != null) {
        a.d.a.b0.h.s.b tag = ex.a_5;
        if (tag == a.d.a.b0.h.s.b.PATH) {
          if (tag != a.d.a.b0.h.s.b.PATH) {
            throw new IllegalStateException("Invalid tag: required Tag.PATH, but was Tag." + ex.a_5.name());
          }
          if (a.d.a.b0.h.g0.c_3.equals(ex.b_3)) {
            response = new DropboxClient.PeekFileResponse(true, null);
          }
        }
      }
    } catch (Exception e) {
      Logger2.logException("DropboxClient", "--peekFile: Call to get drobpox meta data failed miserably", e);
      DropboxClient.postErrorEvent(client, e);
    } finally {
      if (callback != null) {
        final DropboxClient.PeekFileResponse result = response;
        ThreadQueue.postToMain(new Runnable() {
          public void run() {
            callback.accept(result);
          }
        });
      }
    }
  }
}
