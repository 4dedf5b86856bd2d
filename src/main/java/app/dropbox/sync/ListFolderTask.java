package app.dropbox.sync;

import app.common.Consumer;
import app.common.Converter;
import app.common.Logger2;
import app.common.ThreadQueue;
import common.util.collections.ListTransforms;

import java.util.ArrayList;
import java.util.List;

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
    String cursor = null;
    ArrayList<a.d.a.b0.h.j0> allEntries = new ArrayList();
    // The default result is OTHER_ERROR with no cursor. It only changes when the listing succeeds
    // or this folder is reported not found.
    DropboxClient.FileEntry entry = new DropboxClient.FileEntry(new DropboxResponses.ListFolderResponse(DropboxResponses.ResponseResult.OTHER_ERROR, null), null);

    try {
      a.d.a.b0.h.f0 result = client.getClient().d(folderPath);
      allEntries.addAll(result.a_5);

      // Continuation pages are fetched while the response says more remain, and every entry is
      // collected before conversion.
      while(result.c_3) {
        result = client.getClient().e(result.b_3);
        allEntries.addAll(result.a_5);
      }
      // The cursor from the last page is the one kept. It stays null on any exception, which
      // blocks both the OK result and long polling.
      cursor = result.b_3;

      DropboxClient.postSuccessEvent(client);
    } catch (a.d.a.b0.h.a0 e) {
      Logger2.logException("DropboxClient", "--doListFolderContents: listFolder failed", e);
      entry = new DropboxClient.FileEntry(new DropboxResponses.ListFolderResponse(DropboxResponses.ResponseResult.NOT_FOUND, null), null);
    } catch (Exception e) {
      Logger2.logException("DropboxClient", "--doListFolderContents: listFolder failed", e);
      DropboxClient.postErrorEvent(client, e);
    }

    if (cursor != null) {
      List<DropboxResponses.FileMetadata> converted = ListTransforms.mapNonNull(
          allEntries,
          new Converter<a.d.a.b0.h.j0, DropboxResponses.FileMetadata>() {
            @Override
            public DropboxResponses.FileMetadata apply(a.d.a.b0.h.j0 item) {
              DropboxResponses.FileMetadata result = null;
              item.a();
              // Only file entries are kept; other entries map to null
              if (item instanceof a.d.a.b0.h.n_2) {
                a.d.a.b0.h.n_2 file = (a.d.a.b0.h.n_2) item;
                result = new DropboxResponses.FileMetadata(file.b_3, file.h);
              }
              return result;
            }
          }
      );

      entry = new DropboxClient.FileEntry(new DropboxResponses.ListFolderResponse(DropboxResponses.ResponseResult.OK, converted), cursor);
    }

    // The callback runs on the main thread and gets a result even on failure.
    if (callback != null) {
      final DropboxClient.FileEntry result = entry;
      ThreadQueue.postToMain(new Runnable() {
        @Override
        public void run() {
          callback.accept(result);
        }
      });
    }

    // Long polling starts only after a full successful listing, and only when watch is set.
    if (cursor != null && watch) {
      client.startLongPollForCursor(cursor, folderPath);
    }
  }
}
