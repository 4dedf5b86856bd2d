/*
 * Deletes every File in the given set on whatever thread runs it, emptying the caller's set as it
 * goes.
 */
package app.dropbox.sync;

import app.common.Logger2;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public final class FileRemover implements Runnable {
    public final HashSet filesToRemove;

    public FileRemover(final HashSet filesToRemove) {
        this.filesToRemove = filesToRemove;
    }

    @Override
    public void run() {
        Logger2.buffer.log("DropboxFolderManager", "--removeFilesAsync: now working to remove " + this.filesToRemove.size() + " (in sharedFileDispatchQueue)");

        for (final Iterator iterator = filesToRemove.iterator(); iterator.hasNext();) {
            // The set is raw, so a non-File element throws here.
            final File openedFile = (File) iterator.next();

            // The entry is removed before the delete, so it leaves the set even if the delete
            // throws. A false return from delete is not checked.
            iterator.remove();

            try {
                openedFile.delete();
            } catch (Exception e) {
                Logger2.logError("DropboxFolderManager", "--removeFiles: FAILED to remove " + openedFile + " ... ignoring");
            }
        }
    }
}
