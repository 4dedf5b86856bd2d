/*
 * Writes the folder state to disk through Android's AtomicFile on a file queue, then reports
 * success or failure to the callback on the main thread. On an exception the partial write is
 * abandoned with failWrite, leaving the previous file in place, and the callback gets false.
 */
package app.dropbox.sync;

import android.util.AtomicFile;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.ThreadQueue;

import com.brirolia.mindly.dropbox.DropboxFolderManagerState;

import java.io.File;
import java.io.FileOutputStream;

public final class SaveLocalStatusRunnable implements Runnable {

  public final File file;
  public final DropboxFolderManagerState state;
  public final BooleanCallback callback;

  public SaveLocalStatusRunnable(File file, DropboxFolderManagerState state, BooleanCallback callback) {
    this.file = file;
    this.state = state;
    this.callback = callback;
  }

  @Override
  public void run() {
    Logger2.buffer.write("DropboxFolderManager", "--saveOrCreateLocalStatus: Now working to save status (in sharedFileDispatchQueue)");
    AtomicFile wrapper = new AtomicFile(file);

    FileOutputStream out = null;
    boolean success = false;
    try {
      out = wrapper.startWrite();
      state.writeTo(out);
      // success is set only after finishWrite returns, so an exception while committing still
      // reports false.
      wrapper.finishWrite(out);
      success = true;
    } catch (Exception e) {
      Logger2.logException("DropboxFolderManager", "saveOrCreateLocalStatus: Generated exception: " + e.getMessage(), e);
      if (out != null) {
        try { wrapper.failWrite(out); } catch (Throwable th) { }
      }
    } finally {

      // The report is posted from finally, so it is sent on both the success and the failure path.
      final boolean result = success;
      Logger2.buffer.write("DropboxFolderManager", "--saveOrCreateLocalStatus: About to post on main queue a notification about success=" + result);

      ThreadQueue.postToMain(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.onResult(result);
          }
        }
      });

    }
  }
}
