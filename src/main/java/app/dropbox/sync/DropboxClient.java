/*
 * Wraps the Dropbox v2 files API for downloads, uploads and change long-polling, running network
 * calls on background queues and handing results back through callbacks posted to the main thread.
 * Download and upload map Dropbox errors to a ResponseResult, with NOT_FOUND and WRONG_REV as the
 * only specific cases, and post screen events on success and on token or network failures. Long
 * polling keeps one cursor per remote folder in cursors, locked on the map itself and shared
 * between startLongPollForCursor and longPollLoop. Each pass either reposts itself, hands reported
 * changes to a listing task, or quits its queue when the cursor or listener is gone.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.EventBus;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.events.Screen;
import app.view.compat.ViewCompatHelpers;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.ListFolderLongpollResult;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.UploadError;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteConflictError;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class DropboxClient extends DropboxResponses {

    /**
     * Built once in the constructor; getClient reads its files routes under this client's lock.
     */
    public DbxClientV2 dbxClient;

    /**
     * Maps each remote folder path to its latest list-folder cursor; every access shown locks the
     * map itself, since the calling thread and each long-poll queue use it.
     */
    public HashMap<String, String> cursors = new HashMap<>();

    /**
     * Volatile so long-poll threads see a change made on another thread; a null value makes the
     * next longPollLoop pass quit its queue.
     */
    public volatile VolatileListener volatileListener = null;

    public DropboxClient(String userAgent) {
        // The base URL comes from the dropbox.base.url system property, or from the
        // DROPBOX_BASE_URL environment variable when that property is unset; either may be null.
        DbxRequestConfig requestConfig = new DbxRequestConfig("mindly", Locale.getDefault().toString(), HostRewritingRequestor.forBaseUrl(System.getProperty("dropbox.base.url", System.getenv("DROPBOX_BASE_URL"))));
        dbxClient = new DbxClientV2(requestConfig, userAgent, DbxHost.DEFAULT);

    }

    /**
     * Synchronized on this client; each call returns the files routes of dbxClient.
     */
    public synchronized DbxUserFilesRequests getClient() {
        return dbxClient.files();
    }

    /**
     * Copies srcPath into destFile on the Dropbox queue and reports a DownloadResponse on the main
     * thread; rev is set only when result is OK, and a null callback skips the report.
     */
    public void downloadFile(final String srcPath, final File destFile, final Consumer<DownloadResponse> callback) {
        // Captured so the static event helpers can be given this client from inside the anonymous
        // Runnable.
        final DropboxClient thisDropboxClient = DropboxClient.this;
        ThreadQueue.getDropboxQueue().post(new Runnable() {
            @Override
            public void run() {

                // Stays OTHER_ERROR unless both the copy and the metadata read finish, or a lookup
                // reports not found.
                ResponseResult result = ResponseResult.OTHER_ERROR;

                InputStream in = null;
                OutputStream out = null;

                String rev = null;

                try {

                    DbxUserFilesRequests files = getClient();
                    // A null files object throws NullPointerException here, which the general
                    // catch turns into OTHER_ERROR plus an error event.
                    Objects.requireNonNull(files, "_client");
                    DbxDownloader<com.dropbox.core.v2.files.FileMetadata> downloader = files.download(srcPath);
                    in = downloader.getInputStream();
                    out = new FileOutputStream(destFile);

                    // Copies in 16 KiB chunks; read returns -1 only at end of stream and each pass
                    // writes exactly br bytes, so a final short read of 100 bytes writes just 100.
                    byte[] buf = new byte[16 * 1024];
                    int br;

                    while ((br = in.read(buf)) != -1) {
                        out.write(buf, 0, br);
                    }
                    // Closed before the metadata is read so destFile is complete; the second close
                    // in finally has no effect on an already closed stream.
                    out.close();

                    // Odczytujemy z metadanych wersje pobieranego pliku
                    // w zmiennej rev
                    com.dropbox.core.v2.files.FileMetadata metadata = downloader.getResult();

                    rev = metadata.getRev();
                    result = ResponseResult.OK;

                    // Posted only after the whole copy and the metadata read succeeded.
                    postSuccessEvent(thisDropboxClient);

                } catch (DownloadErrorException e) {
                    // Caught before the general handler: Dropbox download errors are logged and
                    // mapped but post no error event.
                    Logger2.logException("DropboxClient", "--downloadFile: Download failed with dbxFiles.DownloadException", e);

                    DownloadError err = e.errorValue;
                    if (null != err) {
                        // NOT_FOUND is reported only for a PATH error whose lookup error equals
                        // LookupError.NOT_FOUND. Any other error stays OTHER_ERROR.
                        if (err.tag() == DownloadError.Tag.PATH) {
                            if (err.tag() != DownloadError.Tag.PATH) {
                                throw new IllegalStateException("Invalid tag: required Tag.PATH, but was Tag."
                                        + err.tag().name());
                            }
                            LookupError lookupError = err.getPathValue();
                            if (LookupError.NOT_FOUND.equals(lookupError)) {
                                result = ResponseResult.NOT_FOUND;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached for I/O, network and token failures alike; postErrorEvent picks the
                    // screen from the exception type.
                    postErrorEvent(thisDropboxClient, e);
                    Logger2.logException("DropboxClient", "--downloadFile: Download failed", e);
                } finally {

                    // Each stream is closed on its own with errors ignored, so a failing close of
                    // in still lets out be closed.
                    if (null != in) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (null != out) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            ;
                        }
                    }
                }

                // The callback runs on the main thread for success and failure alike. response
                // captures the final values.
                if (null != callback) {
                    final DownloadResponse response = new DownloadResponse(result, rev);
                    ThreadQueue.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(response);
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs on the Dropbox queue. A null oldRev selects WriteMode.ADD; otherwise the mode is built from
     * oldRev, and a file conflict then reports WRONG_REV.
     */
    public void uploadFileToDropbox(final File file, final String oldRev, final String dropboxPath, final Consumer<DropboxResponses.UploadResponse> callback) {
        final DropboxClient thisDropboxClient = DropboxClient.this;
        ThreadQueue.getDropboxQueue().post(new Runnable() {
            @Override
            public void run() {
                FileInputStream in = null;
                OutputStream dbxWriter = null;

                // Stays OTHER_ERROR unless finish() returns metadata or the error is a file
                // conflict.
                ResponseResult result = ResponseResult.OTHER_ERROR;
                String newRev = null;
                try {

                    UploadBuilder uploadBuilder = getClient().uploadBuilder(dropboxPath);

                    // Stamp the upload with the current time as its modification date
                    Date newDate = new Date();
                    uploadBuilder.withClientModified(ViewCompatHelpers.normalizeDate(newDate));

                    // With autorename off, a name clash fails instead of being saved under a
                    // renamed path, so it reaches the conflict check below.
                    uploadBuilder.withAutorename(false);

                    if (null != oldRev) {
                        // An update mode writes only if the server's current rev still equals
                        // oldRev; a mismatch fails with a conflict.
                        uploadBuilder.withMode(WriteMode.update(oldRev));
                    } else {
                        uploadBuilder.withMode(WriteMode.ADD);
                    }

                    // Create an upload writer
                    UploadUploader uploader = uploadBuilder.start();

                    // Now read from the local file to the Dropbox writer.
                    in = new FileInputStream(file);

                    dbxWriter = uploader.getOutputStream();
                    ViewCompatHelpers.copyStream(in, dbxWriter);
                    // All bytes are written and the stream closed before finish() fetches the resulting
                    // metadata.
                    dbxWriter.close();
                    // Closed already; only a writer left open by a failed copy is closed below
                    dbxWriter = null;

                    // Completes the upload and returns the stored file's metadata; a rejected
                    // write surfaces here as UploadErrorException.
                    com.dropbox.core.v2.files.FileMetadata fileMetaData = uploader.finish();

                    // Update the file rev
                    newRev = fileMetaData.getRev();

                    result = ResponseResult.OK;
                    // Posted only after finish() has returned the new rev.
                    postSuccessEvent(thisDropboxClient);

                } catch (UploadErrorException e) {

                    // As with downloads, upload API errors are mapped and logged but post no error
                    // event.
                    Logger2.logException("DropboxClient", "--uploadFileToDropbox: Upload failed with dbxFiles.UploadException", e);
                    UploadError err = e.errorValue;
                    if (null != err) {
                        // err.getPathValue() is checked for a null reason before its tag is read.
                        if (UploadError.Tag.PATH == err.tag() && null != err.getPathValue().getReason()) {
                            // Example: uploading with oldRev r1 while the server holds r2 gives a
                            // PATH error with a CONFLICT reason and a FILE conflict, so result
                            // becomes WRONG_REV; a conflict of another kind stays OTHER_ERROR.
                            if (WriteError.Tag.CONFLICT == err.getPathValue().getReason().tag()) {
                                WriteError conflictErr = err.getPathValue().getReason();
                                if (conflictErr.tag() != WriteError.Tag.CONFLICT) {
                                    throw new IllegalStateException("Invalid tag: required Tag.CONFLICT, but was Tag."
                                            + conflictErr.tag().name());
                                }
                                if (WriteConflictError.FILE.equals(conflictErr.getConflictValue())) {
                                    result = ResponseResult.WRONG_REV;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    postErrorEvent(thisDropboxClient, e);
                    Logger2.logException("DropboxClient", "--uploadFileToDropbox: Upload failed", e);
                } finally {

                    if (null != in) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (null != dbxWriter) {
                        try {
                            dbxWriter.close();
                        } catch (Exception e) {
                            ;
                        }
                    }
                }

                if (null != callback) {
                    // Built after finally so the callback sees the final result, with newRev still
                    // null unless result is OK.
                    final UploadResponse response = new UploadResponse(result, newRev);

                    ThreadQueue.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(response);
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps cursor as the folder's position and starts a long poll on its own queue, unless one
     * already runs for the folder: that one goes on from the new cursor.
     */
    public void startLongPollForCursor(String cursor, String remoteFolderPath) {
        String previous;
        // Locked like the read in longPollLoop, which runs on another thread.
        synchronized (cursors) {
            // put returns the folder's earlier cursor: a first call for /notes returns null and
            // starts a poll, while a second call returns the first cursor and only swaps in the
            // new one for the running loop to read on its next pass.
            previous = cursors.put(remoteFolderPath, cursor);
        }
        if (previous == null) {
            // A new queue is created only when no cursor was stored for this folder before.
            ThreadQueue queue = new ThreadQueue("dropbox_long_poll");
            queue.post(new LongPollStarter(this, remoteFolderPath, queue));
        }
    }

    /**
     * Posts a HomeScreen event asynchronously after each successful download or upload; client is
     * not read.
     */
    public static void postSuccessEvent(DropboxClient client) {
        EventBus.getInstance().postAsync(new Screen.HomeScreen());
    }

    /**
     * Only invalid-token and network I/O exceptions post a screen event, DetailScreen and
     * SettingsScreen respectively; any other exception posts nothing.
     */
    public static void postErrorEvent(DropboxClient client, Exception e) {

        if (e instanceof InvalidAccessTokenException) {
            EventBus.getInstance().postAsync(new Screen.DetailScreen());
        }

        if (e instanceof NetworkIOException) {
            EventBus.getInstance().postAsync(new Screen.SettingsScreen());
        }
    }


    /**
     * Pairs a boolean outcome with a rev; toString prints both, for example {PeekFileResponse:
     * result=false rev=null}.
     */
    public static class PeekFileResponse {
        public final boolean result;
        public final String rev;
        public PeekFileResponse(boolean result, String rev) {
            this.result = result;
            this.rev = rev;
        }
        @Override
        public String toString() {
            return "{PeekFileResponse: result=" + result + " rev=" + rev + "}";
        }
    }


    /**
     * Declares no methods; ChangeNotifier casts the stored listener to
     * DropboxFolderManager.FolderChangeListener before calling it, so a listener of another type
     * fails there with ClassCastException.
     */
    public interface VolatileListener {
    }


    public static class FileEntry {

        public final DropboxResponses.ListFolderResponse file;
        public final String revision;

        public FileEntry(DropboxResponses.ListFolderResponse file, String revision) {
            this.file = file;
            this.revision = revision;
        }
    }


    /**
     * Runs one long-poll pass for remoteFolderPath and schedules what follows: action is reposted
     * to uiListenerQueue after a pass with no changes, reported changes go to a ListFolderTask on
     * the Dropbox queue, and a missing cursor or listener quits uiListenerQueue. A DbxException
     * from the poll propagates to the caller.
     */
    public static void longPollLoop(final DropboxClient client, final ThreadQueue uiListenerQueue, final Runnable action, final String remoteFolderPath) throws DbxException {
        String myTag = "DropboxClient";

        Logger2.LogWriter.logError(myTag, ">>longPollRunBlock: remoteFolderPath=" + remoteFolderPath);

        String cursor;

        // Without a listener the cursor is treated as absent, so clearing volatileListener stops
        // every folder's loop at its next pass.
        if (null != client.volatileListener) {
            synchronized (client.cursors) {
                cursor = client.cursors.get(remoteFolderPath);
            }
        } else {
            cursor = null;
        }

        if (null == cursor) {
            Logger2.LogWriter.logError(myTag, "--longPollRunBlock: Will stop now (mVolatileListener=" + client.volatileListener + ")");
            // Quitting ends this folder's loop; its cursor stays in the map.
            uiListenerQueue.quit();
        } else {

            Logger2.LogWriter.logError(myTag, "--longPollRunBlock: will call with cursor=" + cursor);

            DbxUserFilesRequests files = client.getClient();
            // Blocks for up to about 30 seconds, the timeout given in seconds, until the server
            // reports changes after cursor or times out.
            ListFolderLongpollResult values = files.listFolderLongpoll(cursor, 30L);

            Logger2.LogWriter.logError(myTag, "--longPollRunBlock: Result=" + values);

            if (!values.getChanges()) {
                if ((null != values.getBackoff()) && (values.getBackoff() > 0)) {
                    // We have been told to back off before polling again.
                    Logger2.LogWriter.logError(myTag, "--longPollRunBlock: We are told to backoff=" + values.getBackoff());
                    // backoff is in seconds and postDelayed takes milliseconds, so a backoff of 5
                    // waits 5000 ms before the next pass.
                    uiListenerQueue.postDelayed(action, (int) (values.getBackoff() * 1000));
                } else {
                    // We are in here because we got no change notification, but can try
                    // to call again immediately if we want.
                    uiListenerQueue.post(action);
                }
            } else {
                // Changes were reported: fetch the changed entries of the folder
                LongPollResultHandler listHandler = new LongPollResultHandler(client, remoteFolderPath, values, uiListenerQueue, action);
                // The handler carries uiListenerQueue and action along with the poll result; this
                // branch posts no further pass itself.
                ThreadQueue.getDropboxQueue().post(new ListFolderTask(client, remoteFolderPath, listHandler, false));
            }
        }
    }

}
