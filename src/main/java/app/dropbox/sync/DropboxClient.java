package app.dropbox.sync;

import app.common.Consumer;
import app.common.EventBus;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.events.Screen;
import app.view.compat.ViewCompatHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Runs Dropbox calls on the Dropbox queue and hands every result to its callback on the main
 * thread.
 */
public class DropboxClient extends DropboxResponses {

    public a.d.a.b0.a_2 dbxClient;

    /**
     * Maps a remote folder path to its cursor. Reads in longPollLoop lock on this map.
     */
    public HashMap<String, String> cursors = new HashMap<>();

    /**
     * Worker threads read this without locking. While it is null, longPollLoop stops polling.
     */
    public volatile VolatileListener volatileListener = null;

    public DropboxClient(String userAgent) {
        a.d.a.j_2 DbxRequestConfig = new a.d.a.j_2("mindly", Locale.getDefault().toString(), a.d.a.x.c.e, 0, null);
        dbxClient = new a.d.a.b0.a_2(DbxRequestConfig, userAgent, a.d.a.i_2.e);

    }

    public synchronized a.d.a.b0.h.e_2 getClient() {
        return dbxClient.a_5;
    }

    /**
     * Runs on the Dropbox queue. A non-null callback always gets a result on the main thread, with
     * a rev only when the result is OK.
     */
    public void downloadFile(final String srcPath, final File destFile, final Consumer<DownloadResponse> callback) {
        final DropboxClient thisDropboxClient = DropboxClient.this;
        ThreadQueue.getDropboxQueue().post(new Runnable() {
            @Override
            public void run() {

                // Every exit that does not set a result reports OTHER_ERROR.
                ResponseResult result = ResponseResult.OTHER_ERROR;

                InputStream in = null;
                OutputStream out = null;

                String rev = null;

                try {

                    a.d.a.b0.h.e_2 files = getClient();
                    // A missing client fails here and goes through the generic catch, which posts
                    // an error event.
                    Objects.requireNonNull(files, "_client");
                    a.d.a.b0.h.k_2 arg = new a.d.a.b0.h.k_2(srcPath, null);
                    List<a.d.a.x.a_2.a_3> headers = Collections.emptyList();

                    a.d.a.g_2 downloader;
                    try {
                        a.d.a.b0.c rpcClient = files.a_5;
                        // A wrapped failure is rethrown as the download-specific exception so the
                        // first catch below can read its error.
                        downloader = rpcClient.b(rpcClient.b_3.b_3, "2/files/download", arg, false, headers,
                                a.d.a.b0.h.k_2.a_2.b_3, a.d.a.b0.h.n_2.a_2.b_3, a.d.a.b0.h.l_2.a_2.b_3);
                    } catch (a.d.a.n_2 wrapped) {
                        throw new a.d.a.b0.h.m_2("2/files/download", wrapped.b, wrapped.c, (a.d.a.b0.h.l_2) wrapped.a_5);
                    }
                    in = downloader.b();
                    out = new FileOutputStream(destFile);

                    // Uses a 16 KiB buffer. read returns -1 at end of stream, and only the br
                    // bytes read are written because the last read is usually partial.
                    byte[] buf = new byte[16 * 1024];
                    int br;

                    while ((br = in.read(buf)) != -1) {
                        out.write(buf, 0, br);
                    }
                    // The file is complete on disk before the rev is read. The second close in
                    // finally has no effect on a closed stream.
                    out.close();

                    // Odczytujemy z metadanych wersje pobieranego pliku
                    // w zmiennej rev
                    a.d.a.b0.h.n_2 metadata = (a.d.a.b0.h.n_2) downloader.a_5;

                    // The rev is set only after the full copy, so every failure path leaves it
                    // null.
                    rev = metadata.h;
                    result = ResponseResult.OK;

                    postSuccessEvent(thisDropboxClient);

                } catch (a.d.a.b0.h.m_2 e) {
                    Logger2.logException("DropboxClient", "--downloadFile: Download failed with dbxFiles.DownloadException", e);

                    a.d.a.b0.h.l_2 err = e.a_5;
                    if (null != err) {
                        // NOT_FOUND is reported only for a PATH error whose lookup error equals
                        // g0.c_3. Any other error stays OTHER_ERROR.
                        if (err.a_5 == a.d.a.b0.h.l_2.b.PATH) {
                            if (err.a_5 != a.d.a.b0.h.l_2.b.PATH) {
                                throw new IllegalStateException("Invalid tag: required Tag.PATH, but was Tag."
                                        + err.a_5.name());
                            }
                            a.d.a.b0.h.g0 lookupError = err.b_3;
                            if (a.d.a.b0.h.g0.c_3.equals(lookupError)) {
                                result = ResponseResult.NOT_FOUND;
                            }
                        }
                    }
                } catch (Exception e) {
                    postErrorEvent(thisDropboxClient, e);
                    Logger2.logException("DropboxClient", "--downloadFile: Download failed", e);
                } finally {

                    // Close failures are swallowed so the callback below still runs.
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

                // The callback runs on the main thread for success and failure alike. result2
                // captures the final values.
                if (null != callback) {
                    final DownloadResponse result2 = new DownloadResponse(result, rev);
                    ThreadQueue.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(result2);
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs on the Dropbox queue. A null oldRev selects w0.c_3; otherwise the mode is built from
     * oldRev, and a file conflict then reports WRONG_REV.
     */
    public void uploadFileToDropbox(final File file, final String oldRev, final String dropboxPath, final Consumer<DropboxResponses.UploadResponse> callback) {
        final DropboxClient thisDropboxClient = DropboxClient.this;
        ThreadQueue.getDropboxQueue().post(new Runnable() {
            @Override
            public void run() {
                FileInputStream in = null;
                a.d.a.a0.b dbxWriter = null;

                ResponseResult result = ResponseResult.OTHER_ERROR;
                String newRev = null;
                try {

                    a.d.a.b0.h.o0 uploadBuilder = getClient().f(dropboxPath);

                    // Stamp the upload with the current time as its modification date
                    Date newDate = new Date();
                    uploadBuilder.b_3.d = ViewCompatHelpers.normalizeDate(newDate);

                    uploadBuilder.b(false);

                    if (null != oldRev) {
                        uploadBuilder.c(a.d.a.b0.h.w0.a(oldRev));
                    } else {
                        uploadBuilder.c(a.d.a.b0.h.w0.c_3);
                    }

                    // Create an upload writer
                    a.d.a.m_2 uploader = uploadBuilder.a();

                    // Now read from the local file to the Dropbox writer.
                    in = new FileInputStream(file);

                    uploader.b();
                    dbxWriter = ((a.d.a.x.c.c_2) uploader.a_5).a_5;
                    ViewCompatHelpers.copyStream(in, dbxWriter);
                    // All bytes are written and the stream closed before f() fetches the resulting
                    // metadata.
                    dbxWriter.b.close();
                    // Closed already; only a writer left open by a failed copy is closed below
                    dbxWriter = null;

                    // The new rev comes from the same metadata field that downloadFile reads.
                    a.d.a.b0.h.n_2 fileMetaData = (a.d.a.b0.h.n_2) uploader.f();

                    // Update the file rev
                    newRev = fileMetaData.h;

                    result = ResponseResult.OK;
                    postSuccessEvent(thisDropboxClient);

                } catch (a.d.a.b0.h.q0 e) {

                    Logger2.logException("DropboxClient", "--uploadFileToDropbox: Upload failed with dbxFiles.UploadException", e);
                    a.d.a.b0.h.p0 err = e.a_5;
                    if (null != err) {
                        // err.a() is checked for a null field before its tag is read.
                        if (a.d.a.b0.h.p0.b.PATH == err.a_5 && null != err.a().a_5) {
                            if (a.d.a.b0.h.v0.b.CONFLICT == err.a().a_5.a_5) {
                                a.d.a.b0.h.v0 conflictErr = err.a().a_5;
                                if (conflictErr.a_5 != a.d.a.b0.h.v0.b.CONFLICT) {
                                    throw new IllegalStateException("Invalid tag: required Tag.CONFLICT, but was Tag."
                                            + conflictErr.a_5.name());
                                }
                                if (a.d.a.b0.h.u0.FILE.equals(conflictErr.c_3)) {
                                    result = ResponseResult.WRONG_REV;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other failure posts an error event and reports OTHER_ERROR.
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

                    // Still non-null only when the copy failed before the writer was closed above.
                    if (null != dbxWriter) {
                        try {
                            dbxWriter.b.close();
                        } catch (Exception e) {
                            ;
                        }
                    }
                }

                if (null != callback) {
                    final UploadResponse result2 = new UploadResponse(result, newRev);

                    ThreadQueue.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(result2);
                        }
                    });
                }
            }
        });
    }

    public static void postSuccessEvent(DropboxClient client) {
        EventBus.getInstance().postAsync(new Screen.HomeScreen());
    }

    /**
     * The two checks are independent. An exception matching both posts both screens, and any other
     * exception posts nothing.
     */
    public static void postErrorEvent(DropboxClient client, Exception e) {

        if (e instanceof a.d.a.o) {
            EventBus.getInstance().postAsync(new Screen.DetailScreen());
        }

        if (e instanceof a.d.a.q) {
            EventBus.getInstance().postAsync(new Screen.SettingsScreen());
        }
    }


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
     * Makes one poll per call and reschedules action on uiListenerQueue. Quits that queue when
     * there is no listener or no cursor for the path.
     */
    public static void longPollLoop(final DropboxClient client, final ThreadQueue uiListenerQueue, final Runnable action, final String remoteFolderPath) throws a.d.a.h_2 {
        String myTag = "DropboxClient";

        Logger2.LogWriter.logError(myTag, ">>longPollRunBlock: remoteFolderPath=" + remoteFolderPath);

        String cursor;

        // A null listener stops polling even if a cursor is stored.
        if (null != client.volatileListener) {
            synchronized (client.cursors) {
                cursor = client.cursors.get(remoteFolderPath);
            }
        } else {
            cursor = null;
        }

        if (null == cursor) {
            Logger2.LogWriter.logError(myTag, "--longPollRunBlock: Will stop now (mVolatileListener=" + client.volatileListener + ")");
            uiListenerQueue.quit();
        } else {

            Logger2.LogWriter.logError(myTag, "--longPollRunBlock: will call with cursor=" + cursor);

            a.d.a.b0.h.e_2 files = client.getClient();
            // The request waits up to 30 seconds for a change.
            a.d.a.b0.h.b0 longpollArg = new a.d.a.b0.h.b0(cursor, 30L);
            a.d.a.b0.h.e0 values;
            try {
                a.d.a.b0.c rpcClient = files.a_5;
                values = rpcClient.e(rpcClient.b_3.d, "2/files/list_folder/longpoll", longpollArg, true,
                        a.d.a.b0.h.b0.a_2.b_3, a.d.a.b0.h.e0.a_2.b_3, a.d.a.b0.h.c0.a_2.b);
            } catch (a.d.a.n_2 wrapped) {
                throw new a.d.a.b0.h.d0("2/files/list_folder/longpoll", wrapped.b, wrapped.c, (a.d.a.b0.h.c0) wrapped.a_5);
            }

            Logger2.LogWriter.logError(myTag, "--longPollRunBlock: Result=" + values);

            if (!values.a_5) {
                // Backoff is in seconds and converted to milliseconds. For example, a backoff of 5
                // gives a 5000 ms delay.
                if ((null != values.b_3) && (values.b_3 > 0)) {
                    // We have been told to back off before polling again.
                    Logger2.LogWriter.logError(myTag, "--longPollRunBlock: We are told to backoff=" + values.b_3);
                    uiListenerQueue.postDelayed(action, (int) (values.b_3 * 1000));
                } else {
                    // We are in here because we got no change notification, but can try
                    // to call again immediately if we want.
                    uiListenerQueue.post(action);
                }
            } else {
                // Changes were reported: fetch the changed entries of the folder
                LongPollResultHandler listHandler = new LongPollResultHandler(client, remoteFolderPath, values, uiListenerQueue, action);
                // The handler receives the queue and action. This branch does not reschedule
                // polling itself.
                ThreadQueue.getDropboxQueue().post(new ListFolderTask(client, remoteFolderPath, listHandler, false));
            }
        }
    }

}
