/*
 * Works as a PersistenceState: enterState starts a stepper that runs every STEP_MILLIS on the main
 * thread while the state is active. Each step first does file work: it reads or writes the status
 * file, moves stale files, merges a downloaded index or reads the local one, and runs queued local
 * edits. When no network call is running, it then fetches the index, ensures the attachments
 * folder, lists the folder, downloads documents and attachments, pushes deletes and uploads, and
 * finally syncs attachments. PersistenceState calls do not write directly; they queue tasks in
 * folderState.uploads and folderState.downloads, which the step runs one at a time.
 */
package app.dropbox.sync;

import app.common.BooleanCallback;
import app.common.EventBus;
import app.common.FileCallback;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.common.StringsListener;
import app.common.ThreadQueue;
import app.events.Screen;
import app.model.Idea;
import app.model.ImageKey;
import app.persistence.DocumentBundle;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.IndexDocument;
import app.persistence.LocalIndexLoader;

import com.brirolia.mindly.dropbox.AttachmentSyncState;
import com.brirolia.mindly.dropbox.DropboxFolderManagerState;
import com.brirolia.mindly.persistence.LocalStorageState;
import com.brirolia.mindly.persistence.PersistenceState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps the documents, the index and the attachments in a cloud folder. rootFolder holds the
 * status file and one local file per version of each document (input: downloaded, current: last
 * synced, output: local edit waiting for upload, its rev the base rev; see DocumentInfo). A
 * main-thread step, repeated while the state is active, starts the next piece of work: at most
 * one file operation (folderState.deleted set while it runs) and one network operation
 * (folderState.ready) at a time. Local edits win a conflict: they are rebased on the remote rev
 * and uploaded again.
 */
public class DropboxFolderManager extends PersistenceState {

    /**
     * Prefix of every document key made here: urlOf("a.mndl") gives "local:/a.mndl".
     */
    public static final String URL_SCHEME = "local";
    /**
     * Used both for local index files, which newFile stamps, and for the remote "/mindly.index" at
     * the cloud folder's root.
     */
    public static final String INDEX_NAME = "mindly.index";
    public static final String ATTACHMENTS_FOLDER = "/attachments";
    /**
     * Pause between steps; the stepper posts the next step only while the state is active.
     */
    public static final int STEP_MILLIS = 200;
    /**
     * While OFFLINE, a network step waits at least this long after the last network start.
     */
    public static final int OFFLINE_RETRY_MILLIS = 5000;

    /**
     * Adds the full-listing callback to the client's listener; changeListener is the one instance
     * this manager installs.
     */
    public interface FolderChangeListener extends DropboxClient.VolatileListener {
        void onAllFilesFetched(String remoteFolderPath, ArrayList<DropboxResponses.Metadata> entries);
    }

    public DropboxFolderManagerState folderState = new DropboxFolderManagerState();
    public final StateCallback listener;
    public final DropboxClient dropboxClient;
    public final File rootFolder;
    public final File statusFile;
    /**
     * Last status accepted by onStatus; starting at INITIAL makes the first real status count as a
     * change.
     */
    public SyncState status = SyncState.INITIAL;
    /**
     * The index input last sent to merging. fileStep compares it by identity, so each downloaded
     * index is merged once. The index upload waits until the current input is this one.
     */
    private FileInfo mergedIndexInput;
    /**
     * Set once, so the local index is read at most once per manager even if no remote index ever
     * appears.
     */
    private boolean localIndexRead;
    /**
     * When startNetwork last ran; it is only used for the offline back-off in step.
     */
    private long lastNetworkStart;

    public DropboxFolderManager(StateCallback callback, String token, File rootFolder) {
        this.listener = callback;
        this.rootFolder = rootFolder;
        this.statusFile = new File(rootFolder, "folder.status");
        this.dropboxClient = new DropboxClient(token);
        rootFolder.mkdirs();
    }

    /**
     * Re-posts itself after each step, giving one loop per enterState; once isActive is false it
     * neither steps nor re-posts.
     */
    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            if (isActive()) {
                step();
                ThreadQueue.postToMainDelayed(STEP_MILLIS, this);
            }
        }
    };

    private final EventBus.Subscriber statusSubscriber = new EventBus.Subscriber() {
        @Override
        public void onEvent(Object event) {
            onStatus(event instanceof Screen.HomeScreen ? SyncState.ONLINE
                    : event instanceof Screen.DetailScreen ? SyncState.CREDENTIALS_ERROR : SyncState.OFFLINE);
        }
    };

    @Override
    public void enterState() {
        super.enterState();
        folderState.active = true;
        EventBus.getInstance().register(this, Screen.HomeScreen.class, statusSubscriber);
        EventBus.getInstance().register(this, Screen.DetailScreen.class, statusSubscriber);
        EventBus.getInstance().register(this, Screen.SettingsScreen.class, statusSubscriber);
        dropboxClient.volatileListener = changeListener;
        ThreadQueue.postToMain(stepper);
    }

    @Override
    public void cleanupState() {
        super.cleanupState();
        folderState.active = false;
        // Detaching the listener stops long-poll listings from reaching this manager once the
        // state is left.
        dropboxClient.volatileListener = null;
        // Later, as a status event may be what ends this state, while the bus walks its list
        ThreadQueue.postToMain(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().unregister(DropboxFolderManager.this);
            }
        });
    }

    /** The client's status events: success, invalid token and network failure. */
    public void onStatus(SyncState newStatus) {
        // Inactive or unchanged reports are dropped, so the listener hears each change only once.
        if (!isActive() || newStatus == status) {
            return;
        }
        status = newStatus;
        if (newStatus == SyncState.OFFLINE) {
            // The long poll has stopped; a new listing starts it again once the server answers.
            folderState.loaded = false;
        } else if (newStatus == SyncState.ONLINE && folderState.syncState == AttachmentSyncState.SyncFailed) {
            // A failed attachment sync starts over from listing once the connection is back.
            folderState.syncState = AttachmentSyncState.NeedsSync;
        }
        listener.onStatusChanged(this, newStatus);
    }

    /** Hears the long poll's listings of the folder. */
    public final FolderChangeListener changeListener = new FolderChangeListener() {
        @Override
        public void onAllFilesFetched(String remoteFolderPath, ArrayList<DropboxResponses.Metadata> entries) {
            // Marks changed files, then files that have vanished, then saves the state so the
            // marks are on disk.
            applyRemoteFileList(DropboxFolderManager.this, entries);
            markMissingLocalDocumentsForCheck(DropboxFolderManager.this, entries);
            saveLocalStatus(null);
        }
    };

    // ---- the step ----

    public void step() {
        DropboxFolderManagerState s = folderState;
        if (!s.deleted) {
            fileStep(s);
        }
        // Offline, the network half runs at most once per OFFLINE_RETRY_MILLIS: with the last
        // start at t = 0, steps before t = 5000 ms skip it.
        if (!s.ready && s.stale && (status != SyncState.OFFLINE || System.currentTimeMillis() - lastNetworkStart > OFFLINE_RETRY_MILLIS)) {
            networkStep(s);
        }
    }

    /**
     * Tries file jobs in a fixed priority and starts the first that applies. It sets deleted,
     * which keeps later steps out of this method until it is cleared.
     */
    private void fileStep(DropboxFolderManagerState s) {
        // Until stale is set, the only file job is reading the status file, or writing a new one
        // when none exists.
        if (!s.stale) {
            s.deleted = true;
            if (statusFile.exists()) {
                ThreadQueue.getFileQueue().post(new LocalStatusLoader(statusFile, new StatusLoadCallback(this, this)));
            } else {
                ThreadQueue.getFileQueue().post(new SaveLocalStatusRunnable(statusFile, new DropboxFolderManagerState(s), new SaveStatusCallback(this)));
            }
            return;
        }
        if (!s.localFiles.isEmpty()) {
            // Removal is posted without claiming the file half. A new set replaces the old one, so
            // the remover keeps the old set while new names go into the new set.
            ThreadQueue.getFileQueue().post(new FileRemover(s.localFiles));
            s.localFiles = new HashSet<>();
        }
        if (!s.staleFiles.isEmpty()) {
            // One stale file per step: it is moved into rootFolder under the same name, and its
            // key is the local URL of that name.
            File f = s.staleFiles.iterator().next();
            s.staleFiles.remove(f);
            s.deleted = true;
            moveFileAsync(f, new File(rootFolder, f.getName()), new MoveFileCallback(this, urlOf(f.getName()), f.getName()));
            return;
        }
        FileInfo in = s.index.input;
        // Compared by identity: a new FileInfo for the input counts as a new download to merge,
        // even with equal fields.
        if (FileInfo.hasName(in) && in != mergedIndexInput) {
            // A downloaded index: merge it with the local one and hand it to the controller
            mergedIndexInput = in;
            s.deleted = true;
            File f = new File(rootFolder, in.name);
            IndexDocument.readFromFile(f, URL_SCHEME, new FolderSyncCallback(this, new IndexLoadListener(this, this), f, in));
            return;
        }
        if (in == null && !s.locked && !localIndexRead) {
            // No remote index (offline, or none yet): start from the local one
            localIndexRead = true;
            s.deleted = true;
            ThreadQueue.getFileQueue().post(new LocalIndexLoader(new StringsListener() {
                @Override
                public void onStrings(IndexDocument doc) {
                    File f = newFile(INDEX_NAME);
                    // The loaded index is saved under a new stamped name, and that file and
                    // document go to UploadCallback.
                    doc.saveToFile(f, new UploadCallback(DropboxFolderManager.this, new IndexLoadListener(DropboxFolderManager.this, DropboxFolderManager.this), f, doc));
                }
            }));
            return;
        }
        // Queued local edits run oldest first, one per step. get(0) does not remove the task from
        // uploads.
        if (!s.uploads.isEmpty()) {
            VoidBackgroundTask task = s.uploads.get(0);
            s.deleted = true;
            task.callback = new RunOnResultCallback(task, new UserTaskDone(this, task));
            task.execute();
        }
    }

    /**
     * Starts at most one network job, in this priority: index download, folder check, listing, one
     * attachment download, per-document download, delete or upload, index upload, then attachment
     * sync.
     */
    private void networkStep(DropboxFolderManagerState s) {
        // Jobs that also touch local files run only while no file job is running, and they pass
        // true to startNetwork to claim the file half as well.
        boolean bothFree = !s.deleted;
        // For input, EMPTY means a remote version must be fetched; for output, EMPTY means a
        // delete; null means nothing is pending.
        if (FileInfo.EMPTY.equals(s.index.input)) {
            // First, so that a failure (offline) lets the local index show
            startNetwork(false);
            File f = newFile(INDEX_NAME);
            dropboxClient.downloadFile("/" + INDEX_NAME, f, new IndexDownloadCallback(this, f));
            return;
        }
        // Until changed is set, the only network job is making sure the attachments folder exists.
        if (!s.changed) {
            if (bothFree) {
                startNetwork(true);
                ThreadQueue.getDropboxQueue().post(new EnsureFolderTask(dropboxClient, ATTACHMENTS_FOLDER, new ReportStatusCallback(this)));
            }
            return;
        }
        // onStatus clears loaded on OFFLINE, so reconnecting lists the folder again; verified is
        // set as the listing starts.
        if (!s.loaded) {
            startNetwork(false);
            s.verified = true;
            dropboxClient.volatileListener = changeListener;
            ThreadQueue.getDropboxQueue().post(new ListFolderTask(dropboxClient, "", new ForwardingCallback(dropboxClient, new ListFolderCallback(this)), true));
            return;
        }
        if (bothFree && !s.downloads.isEmpty()) {
            VoidBackgroundTask task = s.downloads.get(0);
            startNetwork(true);
            task.callback = new RunOnResultCallback(task, new AttachmentTaskDone(this, task));
            task.execute();
            return;
        }
        // Documents are checked in map order and the first that needs work wins; the next step
        // scans again from the start.
        for (Map.Entry<String, DocumentInfo> e : s.documents.entrySet()) {
            String key = e.getKey();
            DocumentInfo info = e.getValue();
            if (bothFree && FileInfo.EMPTY.equals(info.input)) {
                startNetwork(true);
                File f = newFile(nameOf(key));
                dropboxClient.downloadFile(remotePath(key), f, new ProxyDeleteCallback(this, f.getName(), key, this));
                return;
            }
            if (FileInfo.EMPTY.equals(info.output) && info.current != null && info.current.rev != null && info.input == null) {
                // A local delete, made only while the remote file still has the rev we know
                startNetwork(false);
                ThreadQueue.getDropboxQueue().post(new ClientPeekTask(dropboxClient, remotePath(key),
                        new PeekCallback(dropboxClient, new ProxyUpdateCallback(this, key), info.current.rev, remotePath(key))));
                return;
            }
            // An edit is uploaded with its base rev only while no download is pending, so it never
            // goes up over a remote change not yet fetched.
            if (FileInfo.hasName(info.output) && info.input == null) {
                startNetwork(false);
                dropboxClient.uploadFileToDropbox(new File(rootFolder, info.output.name), info.output.rev, remotePath(key), new ProxyStateCallback(this, key, info.output));
                return;
            }
        }
        DocumentInfo index = s.index;
        // The index is uploaded only when no download is pending or the pending one has already
        // been merged.
        if (FileInfo.hasName(index.output) && (index.input == null || index.input == mergedIndexInput)) {
            // Base rev is the edit's own rev, else the input's, else none. For example, an output
            // without a rev and a merged input with rev "r2" upload against "r2".
            String base = index.output.rev != null ? index.output.rev : index.input != null ? index.input.rev : null;
            startNetwork(false);
            dropboxClient.uploadFileToDropbox(new File(rootFolder, index.output.name), base, "/" + INDEX_NAME, new IndexResolveCallback(this, index.output));
            return;
        }
        attachmentStep(s);
    }

    /**
     * Only NeedsSync, CheckDownloadNeed and CheckUploadNeed start work here; any other state is
     * finished or waits for its callback.
     */
    private void attachmentStep(DropboxFolderManagerState s) {
        switch (s.syncState) {
            case NeedsSync:
                startNetwork(false);
                s.syncState = AttachmentSyncState.ListingDropbox;
                ThreadQueue.getDropboxQueue().post(new ListFolderTask(dropboxClient, ATTACHMENTS_FOLDER, new ForwardingCallback(dropboxClient, new AttachmentListCallback(this)), false));
                break;
            case CheckDownloadNeed:
                // A pending name with neither a synced copy nor an unuploaded one is downloaded,
                // one download per step.
                for (String name : s.pendingIds) {
                    if (!attachmentFile(name).exists() && !uploadFile(name).exists()) {
                        startNetwork(false);
                        s.syncState = AttachmentSyncState.Downloading;
                        dropboxClient.downloadFile(attachmentUrl(name), attachmentFile(name), new FolderEnsureCallback(this));
                        return;
                    }
                }
                // Reached only when every pending name is present locally in one of the two
                // folders.
                s.syncState = AttachmentSyncState.CheckUploadNeed;
                break;
            case CheckUploadNeed:
                // Iterates a copy so that entries can be removed while looping. Each file leaves
                // newFiles before it is tried, so this set does not offer it again.
                for (File f : new ArrayList<>(s.newFiles)) {
                    s.newFiles.remove(f);
                    if (!f.exists()) {
                        continue;
                    }
                    UploadResultCallback moved = new UploadResultCallback(this, f, attachmentFile(f.getName()));
                    if (s.pendingIds.contains(f.getName())) {
                        // Already in the cloud: only keep it as synced
                        moved.accept(new DropboxResponses.UploadResponse(DropboxResponses.ResponseResult.OK, null));
                        return;
                    }
                    startNetwork(false);
                    s.syncState = AttachmentSyncState.Uploading;
                    dropboxClient.uploadFileToDropbox(f, null, attachmentUrl(f.getName()), moved);
                    return;
                }
                // Reached when newFiles holds nothing left to upload.
                s.syncState = AttachmentSyncState.InSync;
                break;
            default:
                break;
        }
    }

    /**
     * Claims the network half, and the file half when asked. deleted is OR-ed, so a file job
     * already running keeps it set.
     */
    private void startNetwork(boolean fileOperationToo) {
        folderState.ready = true;
        folderState.deleted |= fileOperationToo;
        lastNetworkStart = System.currentTimeMillis();
    }

    // ---- PersistenceState ----

    @Override
    public void createDocument(Idea idea, final LocalizationListener listener) {
        final IdeaDocument document = new IdeaDocument();
        document.idea = idea;
        document.dateModified = document.dateCreated = new Date();
        document.fileUrl = urlOf(idea.identifier + ".mndl");
        updateDocument(document, new BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                listener.onLocalization(success ? document : null);
            }
        });
    }

    @Override
    public void updateDocument(final IdeaDocument document, final BooleanCallback done) {
        final String key = document.fileUrl;
        folderState.uploads.add(new VoidBackgroundTask() {
            @Override
            public void run() {
                // Each save gets a new stamped file, so the synced copy stays untouched while the
                // edit waits for upload.
                final File f = newFile(nameOf(key));
                document.saveToFile(f, new BooleanCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        if (ok) {
                            DocumentInfo info = folderState.documents.get(key);
                            if (info == null) {
                                info = new DocumentInfo(null, null, null);
                            }
                            // Base rev is the earlier edit's, else the synced copy's; the first
                            // edit of a new document has none. For example, a synced rev "r5" with
                            // no edit gives an output with rev "r5".
                            FileInfo base = FileInfo.hasName(info.output) ? info.output : info.current;
                            folderState.documents.put(key, new DocumentInfo(info.input, info.current, new FileInfo(f.getName(), base == null ? null : base.rev)));
                        }
                        done.onResult(ok);
                        deliverResult(null);
                    }
                });
            }
        });
    }

    @Override
    public void fetchDocument(final String fileURL, final LocalizationListener listener) {
        DocumentInfo info = folderState.documents.get(fileURL);
        // The version is chosen before the post, so the read uses the state as it was at the call.
        final FileInfo version = info == null ? null : localVersion(info);
        ThreadQueue.getFileQueue().post(new Runnable() {
            @Override
            public void run() {
                IdeaDocument document = null;
                if (version != null) {
                    try (InputStream in = new FileInputStream(new File(rootFolder, version.name))) {
                        document = new IdeaDocument();
                        document.fileUrl = fileURL;
                        document.readFrom(in);
                    } catch (Exception e) {
                        Logger2.logException("DropboxFolderManager", "--fetchDocument: could not read " + version, e);
                        document = null;
                    }
                }
                final IdeaDocument result = document;
                ThreadQueue.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocalization(result);
                    }
                });
            }
        });
    }

    @Override
    public void deleteDocument(final String fileURL, final BooleanCallback done) {
        folderState.uploads.add(new VoidBackgroundTask() {
            @Override
            public void run() {
                DocumentInfo info = folderState.documents.get(fileURL);
                if (info != null) {
                    boolean synced = info.current != null && info.current.rev != null;
                    // The cloud copy goes once the step has checked its rev
                    folderState.documents.put(fileURL, synced ? new DocumentInfo(info.input, info.current, FileInfo.EMPTY)
                            : new DocumentInfo(null, FileInfo.EMPTY, null));
                }
                // Reports false for a key that is not known.
                done.onResult(info != null);
                deliverResult(null);
            }
        });
    }

    @Override
    public void loadIndexDocument(DocumentBundle data) {
        final IndexDocument dataIndex = IndexDocument.copy(data.proxies, data.files);
        folderState.uploads.add(new VoidBackgroundTask() {
            @Override
            public void run() {
                final File f = newFile(INDEX_NAME);
                dataIndex.saveLocally(new EmptyBooleanCallback(null));
                dataIndex.saveToFile(f, new BooleanCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        DocumentInfo index = folderState.index;
                        if (ok) {
                            // Base rev is a pending edit's, else that of a download already
                            // merged, else the synced copy's.
                            FileInfo base = FileInfo.hasName(index.output) ? index.output : index.input != null && index.input == mergedIndexInput ? index.input : index.current;
                            folderState.index = new DocumentInfo(index.input, index.current, new FileInfo(f.getName(), base == null ? null : base.rev));
                        }
                        deliverResult(null);
                    }
                });
            }
        });
    }

    @Override
    public void provideAttachment2(final ImageKey key, final FileCallback callback) {
        ThreadQueue.getFileQueue().post(new AttachmentLocateRunnable(this, key, new FileCallback() {
            @Override
            public void onFile(File file) {
                if (file != null || status == SyncState.OFFLINE) {
                    callback.onFile(file);
                } else {
                    folderState.downloads.add(new DownloadAttachmentTask(DropboxFolderManager.this, key, callback));
                }
            }
        }));
    }

    @Override
    public void storeAttachment2(final ImageKey key, final InputStream inputStream, final BooleanCallback callback) {
        final File f = uploadFile(key.fullName);
        ThreadQueue.getFileQueue().post(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    Files.copy(inputStream, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ok = true;
                } catch (Exception e) {
                    Logger2.logException("DropboxFolderManager", "--storeAttachment: could not write " + f, e);
                    ok = false;
                }
                final boolean result = ok;
                ThreadQueue.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            folderState.newFiles.add(f);
                            folderState.syncState = AttachmentSyncState.NeedsSync;
                        }
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    // ---- members the sync classes call ----

    public void saveLocalStatus(BooleanCallback callback) {
        ThreadQueue.getFileQueue().post(new SaveLocalStatusRunnable(statusFile, new DropboxFolderManagerState(folderState), callback));
    }

    /** The synced copy of an attachment. */
    public File attachmentFile(String name) {
        File dir = new File(rootFolder, "attachments");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** An attachment stored here and not uploaded yet. */
    public File uploadFile(String name) {
        return new File(LocalStorageState.getAttachmentsDirectory(), name);
    }

    /**
     * attachmentUrl("a.png") gives "/attachments/a.png".
     */
    public static String attachmentUrl(String name) {
        return ATTACHMENTS_FOLDER + "/" + name;
    }

    /** Resolves a freshly downloaded input against a local edit or delete, which win. */
    public DocumentInfo resolveDocConflict(String key, DocumentInfo info) {
        FileInfo in = info.input;
        if (info.output == null) {
            loadDocumentAndNotifyProxy(key, in, null);
            return new DocumentInfo(null, in, null);
        }
        return new DocumentInfo(null, in, FileInfo.hasName(info.output) ? info.output.withRev(in.rev) : info.output);
    }

    /** Reads the document from file and hands its summary to the controller. */
    public void loadDocumentAndNotifyProxy(final String key, FileInfo file, final BooleanCallback callback) {
        final File f = new File(rootFolder, file.name);
        ThreadQueue.getFileQueue().post(new Runnable() {
            @Override
            public void run() {
                DocumentSummary summary = null;
                try (InputStream in = new FileInputStream(f)) {
                    IdeaDocument document = new IdeaDocument();
                    document.fileUrl = key;
                    document.readFrom(in);
                    summary = new DocumentSummary();
                    summary.loadFrom(document);
                } catch (Exception e) {
                    Logger2.logException("DropboxFolderManager", "--loadDocumentAndNotifyProxy: could not read " + f, e);
                }
                final DocumentSummary result = summary;
                ThreadQueue.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && isActive()) {
                            listener.onProxyDocument(DropboxFolderManager.this, result);
                        }
                        if (callback != null) {
                            callback.onResult(result != null);
                        }
                    }
                });
            }
        });
    }

    /** The upload of uploaded made current; a conflict asks for the remote version again. */
    public static DocumentInfo mergeDocInfo(FileInfo uploaded, DropboxResponses.UploadResponse rsp, DocumentInfo info) {
        if (rsp.result == DropboxResponses.ResponseResult.OK) {
            FileInfo output = uploaded.equals(info.output) ? null : FileInfo.hasName(info.output) ? info.output.withRev(rsp.rev) : info.output;
            return new DocumentInfo(null, uploaded.withRev(rsp.rev), output);
        }
        if (rsp.result == DropboxResponses.ResponseResult.WRONG_REV) {
            return new DocumentInfo(FileInfo.EMPTY, info.current, info.output);
        }
        return info;
    }

    /** Marks each listed file whose rev is not the one we hold for download. */
    public static void applyRemoteFileList(DropboxFolderManager manager, ArrayList<DropboxResponses.Metadata> entries) {
        DropboxFolderManagerState s = manager.folderState;
        for (DropboxResponses.Metadata entry : entries) {
            // Folders and other entries are skipped.
            if (!(entry instanceof DropboxResponses.FileMetadata)) {
                continue;
            }
            String rev = ((DropboxResponses.FileMetadata) entry).rev;
            String name = new File(entry.path).getName();
            // The index matches in any letter case. A new or changed index with no download
            // pending is marked EMPTY, and locked is cleared.
            if (name.equalsIgnoreCase(INDEX_NAME)) {
                if (s.index.input == null && (s.index.current == null || !rev.equals(s.index.current.rev))) {
                    s.index = new DocumentInfo(FileInfo.EMPTY, s.index.current, s.index.output);
                    s.locked = false;
                }
            } else if (name.endsWith(".mndl")) {
                String key = manager.keyFor(name);
                DocumentInfo info = s.documents.get(key);
                // A document not known before is marked for download with no local version.
                if (info == null) {
                    s.documents.put(key, new DocumentInfo(FileInfo.EMPTY, null, null));
                } else if (info.input == null && (info.current == null || !rev.equals(info.current.rev))) {
                    s.documents.put(key, new DocumentInfo(FileInfo.EMPTY, info.current, info.output));
                }
            }
        }
    }

    /** Synced documents missing from the listing are downloaded, which finds them deleted. */
    public static void markMissingLocalDocumentsForCheck(DropboxFolderManager manager, ArrayList<DropboxResponses.Metadata> entries) {
        HashSet<String> listed = new HashSet<>();
        for (DropboxResponses.Metadata entry : entries) {
            // Names are lower-cased on both sides, so letter case alone never makes a document
            // look missing.
            listed.add(new File(entry.path).getName().toLowerCase());
        }
        for (Map.Entry<String, DocumentInfo> e : manager.folderState.documents.entrySet()) {
            DocumentInfo info = e.getValue();
            // Only documents with a synced rev and no pending download are marked; local documents
            // that were never synced are left for upload.
            if (info.input == null && info.current != null && info.current.rev != null && !listed.contains(nameOf(e.getKey()).toLowerCase())) {
                e.setValue(new DocumentInfo(FileInfo.EMPTY, info.current, info.output));
            }
        }
    }

    /** Documents that the index does not list, or lists older than a local edit, reach the controller one by one. */
    public static void ensureNewLocalDocumentsLoadedAsProxies(DropboxFolderManager manager, IndexDocument index) {
        HashSet<String> listed = new HashSet<>();
        for (DocumentSummary proxy : index.proxies) {
            listed.add(proxy.fileUrl);
        }
        for (Map.Entry<String, DocumentInfo> e : manager.folderState.documents.entrySet()) {
            FileInfo version = localVersion(e.getValue());
            // A document with a local version is read again when the index lacks its key or when
            // it has an edit; the rest rely on the index's summaries.
            if (version != null && (!listed.contains(e.getKey()) || FileInfo.hasName(e.getValue().output))) {
                manager.loadDocumentAndNotifyProxy(e.getKey(), version, null);
            }
        }
    }

    /**
     * True when fileName matches any of the three versions; a null info never matches.
     */
    public static boolean isFileOfDocument(String fileName, DocumentInfo info) {
        return info != null && (FileInfo.nameMatches(info.input, fileName) || FileInfo.nameMatches(info.current, fileName) || FileInfo.nameMatches(info.output, fileName));
    }

    /** The files in folder whose names end with suffix (any file for null). */
    public static HashSet<File> listFilesWithSuffix(File folder, String suffix) {
        HashSet<File> result = new HashSet<>();
        // listFiles gives null for a missing or unreadable folder, which yields an empty set.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subfolders are never included.
                if (f.isFile() && (suffix == null || f.getName().endsWith(suffix))) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /** Moves on the file queue and reports on the main thread. */
    public static void moveFileAsync(final File from, final File to, final BooleanCallback callback) {
        ThreadQueue.getFileQueue().post(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // An existing file at the target is overwritten.
                    Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ok = true;
                } catch (Exception e) {
                    Logger2.logException("DropboxFolderManager", "--moveFileAsync: could not move " + from, e);
                    ok = false;
                }
                final boolean result = ok;
                ThreadQueue.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    // ---- names ----

    /** The local file that holds what the app sees of a document: its edit, else its synced copy. */
    public static FileInfo localVersion(DocumentInfo info) {
        return FileInfo.hasName(info.output) ? info.output : FileInfo.hasName(info.current) ? info.current : null;
    }

    public static String urlOf(String name) {
        return URL_SCHEME + ":/" + name;
    }

    /**
     * Takes the last path part: "local:/a.mndl" gives "a.mndl".
     */
    public static String nameOf(String key) {
        return new File(key).getName();
    }

    /**
     * Documents live at the cloud folder's root: "local:/a.mndl" gives "/a.mndl".
     */
    public static String remotePath(String key) {
        return "/" + nameOf(key);
    }

    /** The cloud lists names in lower case; a known document keeps its own key. */
    public String keyFor(String name) {
        for (String key : folderState.documents.keySet()) {
            if (nameOf(key).equalsIgnoreCase(name)) {
                return key;
            }
        }
        return urlOf(name);
    }

    /** A new local file for one version of a document or of the index. */
    public File newFile(String name) {
        int dot = name.lastIndexOf('.');
        return new File(rootFolder, name.substring(0, dot) + "-" + System.nanoTime() + name.substring(dot));
    }
}
