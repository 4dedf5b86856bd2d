/*
 * Pairs a file on disk with the IndexDocument it belongs to; both fields can be reassigned.
 */
package app.dropbox.sync;

import app.persistence.IndexDocument;

import java.io.File;

public class FileRecord {
    public FileRecord(File file, IndexDocument target) {
        this.file = file;
        this.target = target;
    }

    public File file;
    public IndexDocument target;
}
