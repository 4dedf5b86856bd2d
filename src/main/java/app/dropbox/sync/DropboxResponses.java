/*
 * Plain holders for the results of Dropbox folder operations: ensure folder, list folder, upload,
 * download and delete. Each response pairs a ResponseResult with whatever data that operation
 * returns, held in final public fields. The list response holds Metadata entries, and FileMetadata
 * is a subtype that adds a revision, so those entries may be of either type. Every class overrides
 * toString so it can be logged directly.
 */
package app.dropbox.sync;

import java.util.ArrayList;

public abstract class DropboxResponses {
    /**
     * Outcome codes shared by every response type below.
     */
    public enum ResponseResult {OK, NOT_FOUND, WRONG_REV, OTHER_ERROR};

    public static class Metadata {
        public final String path;

        public Metadata(final String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return "{Metadata: path=" + this.path + "}";
        }
    }

    /**
     * Metadata that also carries the file's revision string.
     */
    public static class FileMetadata extends Metadata {
        public final String rev;

        public FileMetadata(final String path, final String rev) {
            super(path);
            this.rev = rev;
        }

        @Override
        public String toString() {
            return "{BNFileMetadata: path=" + this.path + " rev=" + this.rev + " "+"}";
        }
    }


    /* Ensure Folder */
    public static class EnsureFolderResponse {
        public final ResponseResult result;

        public EnsureFolderResponse(final ResponseResult result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "{EnsureFolderResponse: result=" +  this.result + "}";
        }
    }

    /* List Folder */
    public static class ListFolderResponse {
        public final ResponseResult result;
        /**
         * May be null, for example alongside a non-OK result; toString below allows for that.
         */
        public final ArrayList<Metadata> entries;

        public ListFolderResponse(final ResponseResult result, final ArrayList<Metadata> entries) {
            this.result = result;
            this.entries = entries;
        }

        @Override
        public String toString() {
            final String s;
            // Only the entry count is printed, never the entries, and with a null list the size is
            // left out rather than throwing.
            if (entries != null) {
                s = "{ListFolderResponse: result=" +  this.result + " entries.size=" + this.entries.size() + "}";
            } else {
                s = "{ListFolderResponse: result=" +  this.result + "}";
            }
            return s;
        }
    }

    /* Upload */
    public static class UploadResponse {
        public final ResponseResult result;
        /**
         * Revision string reported with the upload result; it may be null.
         */
        public final String rev;

        public UploadResponse(final ResponseResult result, final String rev) {
            this.result = result;
            this.rev = rev;
        }

        @Override
        public String toString() {
            return "{UploadResponse: result=" +  this.result + " rev=" + this.rev + "}";
        }
    }

    /* Download */
    public static class DownloadResponse {
        public final ResponseResult result;
        /**
         * Revision string of the downloaded content, reported with the result.
         */
        public final String rev;

        public DownloadResponse(final ResponseResult result, final String rev) {
            this.result = result;
            this.rev = rev;
        }

        @Override
        public String toString() {
            return "{DownloadResponse: result=" +  this.result + " rev=" + this.rev + "}";
        }
    }

    /* Delete */
    public static class DeleteResponse {
        public final ResponseResult result;

        public DeleteResponse(final ResponseResult result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "{DeleteResponse: result=" +  this.result + "}";
        }
    }
}
