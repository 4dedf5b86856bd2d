package app.dropbox.sync;

/**
 * Receives a read or saved index file with its document, or null when that failed.
 */
public interface SyncMarker {
    void onLoaded(FileRecord record);
}
