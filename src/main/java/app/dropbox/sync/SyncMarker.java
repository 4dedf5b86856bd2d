package app.dropbox.sync;

/**
 * Declares no members, so implementing it only tags a type.
 */
public interface SyncMarker {
}
