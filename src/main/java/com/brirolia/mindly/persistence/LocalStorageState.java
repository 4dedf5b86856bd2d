package com.brirolia.mindly.persistence;

import app.common.BooleanCallback;
import app.common.FileCallback;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.common.StringsListener;
import app.common.ThreadQueue;
import app.model.Idea;
import app.model.ImageKey;
import app.persistence.DeleteDocumentTask;
import app.persistence.DeleteNotifier;
import app.persistence.DocumentBundle;
import app.persistence.DocumentSummary;
import app.persistence.FetchCallback;
import app.persistence.IdeaDocument;
import app.persistence.IndexDocument;
import app.persistence.IndexSaveListener;
import app.persistence.LoadNotifier;
import app.persistence.LocalFileIfExistsLoader;
import app.persistence.LocalIndexLoader;
import app.ui.Settings2;
import app.text.Strings;
import app.view.compat.ViewCompatHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Local storage state
 *
 */
public class LocalStorageState extends PersistenceState {

    public LocalStorageState(StateCallback callback) {
        this.callback = callback;
    }

    public final StateCallback callback;

    // Create document for given idea
    @Override
    public void createDocument(Idea idea, final LocalizationListener listener) {
        Logger2.buffer.log("LocalStorageState", ">>createDocument: idea = " + idea);
        final IdeaDocument document = new IdeaDocument();
        document.idea = idea;
        document.dateModified = document.dateCreated = new Date();

        // The URL is "local:/" plus the idea id and ".mndl", as the index and discovery give it.
        document.fileUrl = ((Strings)null).appendTo(new StringBuilder("local:/"), idea.identifier, ".mndl");
        // The listener gets the new document after a successful save, or null if the save fails.
        document.saveLocally(new BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    listener.onLocalization(document);
                } else {
                    listener.onLocalization(null);
                }
            }
        });
    }

    // Update document
    @Override
    public void updateDocument(IdeaDocument document, BooleanCallback callback) {
        Logger2.buffer.log("LocalStorageState", Strings.startBuilder(">>updateDocument for URL=").append(document.fileUrl).toString());
        document.saveLocally(callback);
    }

    // Delete document
    @Override
    public void deleteDocument(String fileURL, final BooleanCallback callback) {
        Logger2.buffer.log("LocalStorageState", Strings.concat(">>deleteDocument: fileURL=", fileURL));
        // Only the last path segment is kept; for example, "local:/abc.mndl" becomes "abc.mndl".
        // The delete runs on the file queue, and the callback gets the result.
        String fileName = new File(fileURL).getName();
        ThreadQueue.getFileQueue().post(new DeleteDocumentTask(this, fileName, callback));
    }

    /**
     * Fetch an IdeaDocument
     * @param fileURL   The full URL to the document
     * @param listener  A listener that receives the document once it is read,
     *                   or null if it could not be read.
     */
    @Override
    public void fetchDocument(String fileURL, final LocalizationListener listener) {
        Logger2.buffer.log("LocalStorageState", Strings.concat(">>fetchDocument: fileURL=", fileURL));

        final IdeaDocument document = new IdeaDocument();
        document.fileUrl = fileURL;

        BooleanCallback callback = new BooleanCallback() {

            @Override
            public void onResult(boolean success) {
                if (success) {
                    listener.onLocalization(document);
                } else {
                    listener.onLocalization(null);
                }
            }
        };

        Logger2.buffer.log("IdeaDocument", Strings.startBuilder(">>readFromLocalFile() with url ").append(document.fileUrl).toString());

        // The read runs on the file queue. The listener gets the document when the file is read,
        // and null when it does not exist or cannot be read.
        ThreadQueue.getFileQueue().post(new LocalFileIfExistsLoader(document, callback));
    }

    /**
     * Store the given proxies and files as the index document
     * @param data - the proxies and files to store
     */
    @Override
    public void loadIndexDocument(DocumentBundle data) {
        // A copy is saved, built from the bundle's proxies and files. IndexSaveListener receives
        // the outcome.
        IndexDocument dataIndex = IndexDocument.copy(data.proxies, data.files);
        dataIndex.saveLocally(new IndexSaveListener(this));
    }

    @Override
    public void enterState() {
        super.enterState();
        Logger2.buffer.log("LocalStorageState", ">>enterState (in LocalStorage)");

        // Read the index document, then load and report the local files
        StringsListener data = new StringsListener() {

            @Override
            public void onStrings(IndexDocument data) {
                Logger2.buffer.log("LocalStorageState", "--enterState: After reading index document (with doc = " + data + ")");

                // The index is read on the file queue, so this state may have been cleaned up
                // before the read finishes. Results that arrive after that are dropped.
                if (!isActive()) return; // Do not respond to the documents we just loaded if we are no longer active.
                Logger2.buffer.log("LocalStorageState", ">>loadAndNotifyFiles (in LocalStorage)");
                LoadNotifier notifier = new LoadNotifier(LocalStorageState.this, data);
                ThreadQueue.getFileQueue().post(notifier);
            }
        };

        Logger2.buffer.log("IndexDocument", ">>readFromLocalFileIfExists: Will check if mindly.index exists and load contents");

        // The index read is posted to the file queue, so enterState returns before the index is
        // loaded.
        ThreadQueue.getFileQueue().post(new LocalIndexLoader(data));
    }

    // Fetch the first remaining file URL of the list, if any
    public static void fetchNextFile(LocalStorageState state, ArrayList list) {
        if (list != null && !list.isEmpty()) {
            String fileURL = (String) list.remove(0);
            state.fetchDocument(fileURL, new FetchCallback(state, fileURL, list));
        }
    }

    /**
     * Returns the "local:/" URLs of .mndl files that are missing from the index. Files already in
     * the index are not returned; a DeleteNotifier is posted for each of them instead. Neither
     * children nor data.proxies may be null.
     */
    public static ArrayList collectNewFiles(LocalStorageState state, File[] children, IndexDocument data) {
        String logMsg = ">>handleFiles: available: " + children.length;
        Logger2.buffer.log("LocalStorageState", logMsg);
        ArrayList results = new ArrayList();

        for (int i=0; i< children.length; i++) {
            File file = children[i];
            // URLs take the form "local:/" plus the bare name; for example, "abc.mndl" becomes
            // "local:/abc.mndl". This must match the fileUrl format stored in the index proxies
            // for the lookup below to find them.
            String fileURL = Strings.startBuilder("local:/").append(file.getName()).toString();

            // Make sure it's a .mndl file
            if (!fileURL.endsWith(".mndl")) continue;

            // Make sure it's a readable file with content
            if (!file.isFile() || !file.canRead() || file.length() <= 0L) continue;

            Logger2.buffer.log("LocalStorageState", Strings.concat("--handleFiles: We found file: ", fileURL));

            // Check the index document to see if we already have this file
            DocumentSummary summary = null;
            // This is a linear scan, so the total work grows with the number of files times the
            // number of proxies.
            for (DocumentSummary test : data.proxies) {
                if (test.fileUrl.equals(fileURL)) {
                    summary = test;
                    break;
                }
            }

            if (summary != null) {
                // Already in the index document: just report it
                Logger2.buffer.log("LocalStorageState", Strings.concatThree("--handleFiles: Proxy ", fileURL, " is within index document > just reporting it"));

                // The notifier runs on the main thread, after this method has returned.
                DeleteNotifier notifier = new DeleteNotifier(state, fileURL);
                ThreadQueue.postToMain(notifier);
                continue;
            }

            // If not, store it in a list for further processing
            results.add(fileURL);
        }

        return results;
    }

    @Override
    public void provideAttachment2(ImageKey key, final FileCallback callback) {
        Logger2.buffer.log("LocalStorageState", ">>provideAttachment() objectID="+key);
        // The existence check runs later, on the main thread. The callback gets the file if it
        // exists at that moment, and null otherwise.
        final File file = new File(getAttachmentsDirectory(), key.fullName);
        ThreadQueue.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onFile(file.exists() ? file : null);
            }
        });
    }

    @Override
    public void storeAttachment2(final ImageKey key, final InputStream inputStream, final BooleanCallback callback) {
        Logger2.buffer.log("LocalStorageState", ">>storeAttachment() objectID="+key);

        ((ThreadQueue) null).getFileQueue().post(new Runnable() {
            @Override
            public void run() {
                Logger2.buffer.log("LocalStorageState", "Now working to save attachment");
                boolean result = false;

                try {
                    ViewCompatHelpers.writeStreamToFile(inputStream, new File(getAttachmentsDirectory(), key.fullName));
                    // Stays false if writing throws, so any exception is reported to the callback
                    // as a failure.
                    result = true;
                } catch (Exception ex) {
                    // Log it and report the failure to the callback
                    Logger2.logException("LocalStorageState", ((Strings) null).startBuilder("open: Generated exception: ").append(ex.getMessage()).toString(), ex);
                }

                final boolean finalResult = result;
                ((ThreadQueue) null).postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.buffer.log("LocalStorageState", "Running completion block in main queue");
                        callback.onResult(finalResult);
                    }
                });
            }
        });
    }

    public static File getAttachmentsDirectory() {
        // The directory lives under the app's files directory. mkdir creates only this last level,
        // and its result is ignored, so an existing directory is reused.
        File result = new File(Settings2.context.getFilesDir(), "attachments");
        result.mkdir(); // In case it doesn't exist
        return result;
    }

    /**
     * Clean up PersistenceState state (called upon state changes)
     */
    @Override
    public void cleanupState() {
        Logger2.buffer.log("LocalStorageState", ">>cleanupState: Cleaning up LocalStorageState state");
        super.cleanupState();
    }
}
