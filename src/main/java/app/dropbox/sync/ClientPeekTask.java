/*
 * Looks up the metadata of a path with the Dropbox client and turns it into a PeekFileResponse,
 * made of a found flag plus a revision. The response goes to the optional callback on the main
 * thread. A folder gives found with a null revision, and a file gives found with its rev. Any
 * other metadata type keeps the default not-found response. A successful call posts a success
 * event and a general failure posts an error event; the metadata-error branch posts neither.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;
import app.common.ThreadQueue;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataError;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;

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
    // This not-found default stays in place after a general exception, so the callback still
    // receives a result.
    DropboxClient.PeekFileResponse response = new DropboxClient.PeekFileResponse(false, null);
    try {
      Metadata meta = client.getClient().getMetadata(path);

      // A folder result counts as found with a null revision.
      if (meta instanceof FolderMetadata) {
        response = new DropboxClient.PeekFileResponse(true, null);
      }

      // A file result counts as found, with its rev as the revision.
      if (meta instanceof FileMetadata) {
        FileMetadata fileMeta = (FileMetadata) meta;
        response = new DropboxClient.PeekFileResponse(true, fileMeta.getRev());
      }

      DropboxClient.postSuccessEvent(client);

    } catch (GetMetadataErrorException e) {// For this path lookup error the file is reported as present without a revision
      GetMetadataError error = e.errorValue;
      // When errorValue is null, the default not-found response is kept.
      if (error != null) {
        GetMetadataError.Tag tag = error.tag();
        if (tag == GetMetadataError.Tag.PATH) {
          if (tag != GetMetadataError.Tag.PATH) {
            throw new IllegalStateException("Invalid tag: required Tag.PATH, but was Tag." + error.tag().name());
          }
          // Any other lookup error under the PATH tag keeps the default not-found response.
          if (LookupError.NOT_FOUND.equals(error.getPathValue())) {
            response = new DropboxClient.PeekFileResponse(true, null);
          }
        }
      }
    } catch (Exception e) {
      Logger2.logException("DropboxClient", "--peekFile: Call to get drobpox meta data failed miserably", e);
      DropboxClient.postErrorEvent(client, e);
    } finally {
      // Runs in finally, so the response is delivered after success, after a metadata error or
      // after any other failure. It is copied to a final local so the anonymous Runnable can
      // capture it.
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
