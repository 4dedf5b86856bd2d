/*
 * Reads attachment records from an export stream positioned at the first record, and stores each
 * one. A record is a key chunk holding the ImageKey name, followed by a content chunk. The content
 * chunk is copied into buffer.dat, then opened and handed to storeAttachment2. The importer for
 * the next record is created with replaceExisting false and given to the callback passed to
 * storeAttachment2, so a false result reaching it ends the import with false. The stream ending
 * cleanly at a record boundary reports true to onDone, and malformed data or a read failure
 * reports false.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.Placeholder;
import app.model.ImageKey;
import app.ui.Settings2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Imports an ImageKey and a File from an InputStream.
 * The file is written to local storage using an intermediate buffer.
 * The buffer is a file named "buffer.dat" in the files directory.
 */

public final class AttachmentImporter implements BooleanCallback {
    /**
     * When true, the first record is read even if the incoming result is false; chained importers
     * are always created with false.
     */
    public final boolean replaceExisting;
    public final BooleanCallback onDone;
    public final InputStream input;
    public final Placeholder store;

    public AttachmentImporter(boolean replaceExisting, BooleanCallback onDone, InputStream input, Placeholder store) {
        this.replaceExisting = replaceExisting;
        this.onDone = onDone;
        this.input = input;
        this.store = store;
    }

    @Override
    public void onResult(boolean result) {

        // For example, replaceExisting false with result false reports false at once without
        // reading anything.
        if (replaceExisting || result) {
            // fall thru
        } else {
            onDone.onResult(false);
            return;
        }

        ReadStatus status = new ReadStatus();
        byte[] data = null;
        ByteArrayOutputStream keyOutput = new ByteArrayOutputStream();
        // The key chunk is kept in memory; data stays null if the chunk could not be read
        // completely.
        if (ExportImportUtils.readDataChunk(input, keyOutput, status)) {
            data = keyOutput.toByteArray();
        }
        // A stream that ends before the first length byte marks a clean end after the last record,
        // so it counts as success even though no key was read.
        if (status.endOfData) {
            onDone.onResult(true);
            return;
        }
        if (data == null) {
            Logger2.logError("ExportImport ", "ERROR: Invalid content - at attachment extension");
            onDone.onResult(false);
            return;
        }

        // The content chunk must follow the key; a stream that ends here leaves a key without
        // content, which is reported as an error.
        File file = writeStreamToFile(status);

        if (status.endOfData || file == null) {
            Logger2.logError("ExportImport ", "ERROR: Invalid content or read failure - at attachment data");
            onDone.onResult(false);
        } else {
            // The key chunk holds the UTF-8 bytes of ImageKey.fullName as written by the export.
            ImageKey key = ImageKey.parse(new String(data, StandardCharsets.UTF_8));
            // read again!
            AttachmentImporter next = new AttachmentImporter(false, onDone, input, store);
            CallbackFactory importer = (CallbackFactory) store;
            FileInputStream fileInput;
            try {
                fileInput = new FileInputStream(file);
            } catch (Exception ex) {
                Logger2.logException("PersistenceController", "importDocument: Generated exception: " + ex.getMessage(), ex);
                // next has replaceExisting false, so this reports false to onDone.
                next.onResult(false);
                return;
            }
            importer.store.mState.storeAttachment2(key, fileInput, new StreamClosingCallback2(importer, fileInput, next));

        }
    }

    /**
     * Overwrites buffer.dat with the next chunk and returns it, or null if the chunk was short or
     * malformed or an exception occurred. The output is closed before returning. The same file is
     * reused for every record, so each one must be consumed before the next call.
     */
    private File writeStreamToFile(ReadStatus status) {
        File file = null;
        boolean result = false;
        Exception error = null;
        file = new File(Settings2.context.getFilesDir(), "buffer.dat");
        try (FileOutputStream output1 = new FileOutputStream(file)) {
            result = ExportImportUtils.readDataChunk(input, output1, status);
        } catch (Exception ex) {
            error = ex;
        }
        if (error != null) {
            Logger2.logException("Data", "ERROR: Could not read data chunk to buffer file", error);
        }
        if (result) {
            return file;
        } else {
            return null;
        }
    }
}
