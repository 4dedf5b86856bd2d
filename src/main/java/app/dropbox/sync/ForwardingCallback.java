/*
 * Adapts a FileEntry consumer to a listing consumer by forwarding only the ListFolderResponse and
 * dropping the cursor; a null callback makes it a no-op.
 */
package app.dropbox.sync;

import app.common.Consumer;

public class ForwardingCallback implements Consumer<DropboxClient.FileEntry> {

  public final Consumer<DropboxResponses.ListFolderResponse> callback;

  public ForwardingCallback(DropboxClient client, Consumer<DropboxResponses.ListFolderResponse> callback) {
    this.callback = callback;
  }

  @Override
  public void accept(DropboxClient.FileEntry result) {
    if (this.callback != null) {
      callback.accept(result.file);
    }
  }

}
