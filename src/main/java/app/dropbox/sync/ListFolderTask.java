/*
 * Lists a remote folder on a worker thread, following cursor pages until the listing is complete.
 * The entries are converted to the app's own metadata, keeping only files. The result is posted to
 * the main thread as a FileEntry holding the response and the final cursor. When watch is set and
 * the listing succeeded, that cursor is then handed to the client to start long polling the
 * folder.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Converter;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.view.compat.ViewCompatHelpers;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;

public class ListFolderTask implements Runnable {

  public final DropboxClient client;
  public final String folderPath;
  public final Consumer<DropboxClient.FileEntry> callback;
  public final boolean watch;

  public ListFolderTask(DropboxClient client, String remoteFolderPath, Consumer<DropboxClient.FileEntry> callback, boolean watch) {
    this.client = client;
    this.folderPath = remoteFolderPath;
    this.callback = callback;
    this.watch = watch;
  }

  @Override
  public void run() {
    // cursor doubles as the success flag: it stays null unless every page was fetched without an
    // exception.
    String cursor = null;
    ArrayList<Metadata> allEntries = new ArrayList();
    // The default answer, OTHER_ERROR with no entries, is what any exception other than
    // ListFolderErrorException leaves in place.
    DropboxClient.FileEntry entry = new DropboxClient.FileEntry(new DropboxResponses.ListFolderResponse(DropboxResponses.ResponseResult.OTHER_ERROR, null), null);

    try {
      ListFolderResult result = client.getClient().listFolder(folderPath);
      allEntries.addAll(result.getEntries());

      // Pages are chained by cursor and only the last page's cursor is kept; for example, three
      // pages yield the entries of all three and the third cursor.
      while(result.getHasMore()) {
        result = client.getClient().listFolderContinue(result.getCursor());
        allEntries.addAll(result.getEntries());
      }
      cursor = result.getCursor();

      DropboxClient.postSuccessEvent(client);
    } catch (ListFolderErrorException e) {
      Logger2.logException("DropboxClient", "--doListFolderContents: listFolder failed", e);
      // A ListFolderErrorException is reported as NOT_FOUND and, unlike other failures, posts no
      // error event.
      entry = new DropboxClient.FileEntry(new DropboxResponses.ListFolderResponse(DropboxResponses.ResponseResult.NOT_FOUND, null), null);
    } catch (Exception e) {
      Logger2.logException("DropboxClient", "--doListFolderContents: listFolder failed", e);
      DropboxClient.postErrorEvent(client, e);
    }

    if (cursor != null) {
      ArrayList<DropboxResponses.Metadata> converted = ViewCompatHelpers.mapNonNull(
          allEntries,
          new Converter<Metadata, DropboxResponses.Metadata>() {
            @Override
            public DropboxResponses.Metadata apply(Metadata item) {
              DropboxResponses.FileMetadata result = null;
              item.getName();
              // Only file entries are kept; other entries map to null
              if (item instanceof FileMetadata) {
                FileMetadata file = (FileMetadata) item;
                result = new DropboxResponses.FileMetadata(file.getPathLower(), file.getRev());
              }
              return result;
            }
          }
      );

      entry = new DropboxClient.FileEntry(new DropboxResponses.ListFolderResponse(DropboxResponses.ResponseResult.OK, converted), cursor);
    }

    if (callback != null) {
      final DropboxClient.FileEntry result = entry;
      ThreadQueue.postToMain(new Runnable() {
        @Override
        public void run() {
          callback.accept(result);
        }
      });
    }

    if (cursor != null && watch) {
      client.startLongPollForCursor(cursor, folderPath);
    }
  }
}
