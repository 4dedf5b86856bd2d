/*
 * One step of the attachment export chain started by exportToFile. It writes the file it receives
 * as a content chunk, then takes the next key from the shared pending set, writes that key's chunk
 * and asks the persistence state for the file, with a new callback of the same kind. Each step
 * removes its key from the set, so the chain ends when the set is empty and reports true. A
 * missing file or a write error reports false.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Placeholder;
import app.common.FileCallback;
import app.common.Logger2;
import app.model.ImageKey;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class StreamWriteCallback implements FileCallback {
    /**
     * When true the received file is neither checked nor written, so the step only moves on to the
     * next key; exportToFile and every step pass false.
     */
    public final boolean writeFile;
    public final OutputStream output;
    public final BooleanCallback callback;
    public final Set pending;
    public final Placeholder listener;

    public StreamWriteCallback(boolean writeFile, OutputStream output, BooleanCallback callback, Set pending, Placeholder listener) {
        this.writeFile = writeFile;
        this.output = output;
        this.callback = callback;
        this.pending = pending;
        this.listener = listener;
    }

    @Override
    public void onFile(File file) {
        try {
            if (!writeFile) {
                // A null file leaves the key chunk already written without its content, and the
                // export stops with false.
                if (file == null) {
                    callback.onResult(false);
                    return;
                }
                ExportImportUtils.writeFileToStream(file, output);
            }
            ImageKey key = pending.iterator().hasNext() ? ((ImageKey) pending.iterator().next()) : null;
            if (key != null) {

                pending.remove(key);

                byte[] keyBytes = key.fullName.getBytes(StandardCharsets.UTF_8);
                output.write(ExportImportUtils.intToBytes(keyBytes.length));
                output.write(keyBytes);

                FileCallback writeCallback = new StreamWriteCallback(false, output, callback, pending, listener);
                PersistenceController.getInstance().mState.provideAttachment2(key, writeCallback);

            } else {
                callback.onResult(true);
            }
        } catch (Exception ex) {
            Logger2.logException("Data", "ERROR: Could not write some data ", ex);
            callback.onResult(false);
        }
    }


}
