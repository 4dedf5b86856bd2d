/*
 * Takes a loaded DropboxFolderManagerState, or null when loading failed, and installs it into
 * folder's state. It first drops documents with no input, output or current file, and resets the
 * index's first file to EMPTY. It then queues into localFiles the files in rootFolder that match
 * neither the surviving documents nor the index. Finally it refreshes the stale and new file lists
 * and tells the listener, passing folderRef, about each document that remains.
 */
package app.dropbox.sync;

import app.common.Consumer;
import app.common.Logger2;

import app.ui.Settings2;

import com.brirolia.mindly.dropbox.DropboxFolderManagerState;
import com.brirolia.mindly.persistence.LocalStorageState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StatusLoadCallback implements Consumer {

    public final DropboxFolderManager folderRef;
    public final DropboxFolderManager folder;

    public StatusLoadCallback(DropboxFolderManager folder, DropboxFolderManager folderRef) {
        this.folder = folder;
        this.folderRef = folderRef;
    }

    @Override
    public void accept(final Object state0) {
        final DropboxFolderManagerState state = (DropboxFolderManagerState) state0;

        if (state == null) {
            // On null nothing in folder is changed, not even the flags below.
            Logger2.logError("DropboxFolderManager", "--action_initializeFolderStatus: loadLocalStatus FAILED - will REMAIN pending forever.");
        } else {
            folder.folderState.deleted = false;
            folder.folderState.stale = true;

            // Remove deleted documents from the new state and store it as the main state
            final HashMap<String, DocumentInfo> oldDocuments = state.documents;
            final HashMap<String, DocumentInfo> newDocuments = new HashMap<String, DocumentInfo>();
            for (Map.Entry<String, DocumentInfo> entry : oldDocuments.entrySet()) {
                final DocumentInfo info = entry.getValue();
                final String key = entry.getKey();
                // A record without input, without output and with an empty current file is forgotten
                if (info.input == null && ((info.current == null || info.current.equals(FileInfo.EMPTY)) && info.output == null)) {
                    Logger2.logError("DropboxFolderManager", "--filterOutDeletedDocuments: Found that file " + key + " can be forgotten");
                } else {
                    newDocuments.put(key, info);
                }
            }
            folder.folderState.documents = newDocuments;
            // Without a loaded index, the index already in folder is kept. When one is loaded, its
            // first field is reset to EMPTY while current and output are carried over.
            if (state.index != null) {
                final DocumentInfo info = state.index;
                folder.folderState.index = new DocumentInfo(FileInfo.EMPTY, info.current, info.output);
            }

            // listFiles returns null when rootFolder is not a readable directory; in that case no
            // file is queued.
            final File[] files = folder.rootFolder.listFiles();
            if (files != null) {
                for(File f : files) {
                    final String fileName = f.getName();
                    // Subdirectories are never queued.
                    if (f.isFile()) {
                        final DropboxFolderManagerState folderState = folder.folderState;
                        // Keep files that belong to the index or to a known document, and status/backup files
                        boolean shouldKeepFile = false;
                        if (fileName.endsWith(".index")) {
                            shouldKeepFile = DropboxFolderManager.isFileOfDocument(fileName, folderState.index);
                        } else if (fileName.endsWith(".mndl")) {
                            // This runs against the already filtered documents, so .mndl files of
                            // forgotten documents end up queued as well.
                            for (DocumentInfo info : folderState.documents.values()) {
                                if (DropboxFolderManager.isFileOfDocument(fileName, info)) {
                                    shouldKeepFile = true;
                                    break;
                                }
                            }
                        } else if (fileName.endsWith(".status") || fileName.endsWith(".bak")) {
                            shouldKeepFile = true;
                        }
                        if (!shouldKeepFile) {
                            Logger2.logError("DropboxFolderManager", "--shouldFileBeKept: Found that file " + fileName + " can be DELETED");
                            Logger2.logError("DropboxFolderManager", "--action_initializeFolderStatus: Found that file " + fileName + " can be DELETED");
                            // Queued in localFiles only; no file is deleted in this method.
                            folder.folderState.localFiles.add(f);
                        }

                    }
                }
            }

            folder.folderState.staleFiles = DropboxFolderManager.listFilesWithSuffix(Settings2.context.getFilesDir(), ".mndl");
            folder.folderState.newFiles = DropboxFolderManager.listFilesWithSuffix(LocalStorageState.getAttachmentsDirectory(),null);

            // Listeners hear about each surviving document only after the filtered state is
            // installed.
            for (String key : folder.folderState.documents.keySet()) {
                folder.listener.onDocumentExists(folderRef, key);
            }
        }
    }
}
