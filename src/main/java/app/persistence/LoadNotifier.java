/*
 * Starts recovery of the document list once the index is loaded. While the state is active, it
 * lists the app's files directory and lets LocalStorageState.collectNewFiles pick the files the
 * index does not cover. Then, on the main thread, it reports the index and starts the fetch chain
 * over those files.
 */
package app.persistence;

import app.common.Logger2;
import app.common.ThreadQueue;
import app.text.Strings;
import app.ui.Settings2;

import com.brirolia.mindly.persistence.LocalStorageState;

import java.io.File;
import java.util.ArrayList;

public class LoadNotifier implements Runnable {
    public final LocalStorageState state;
    public final IndexDocument document;

    public LoadNotifier(LocalStorageState state, IndexDocument document) {
        this.state = state;
        this.document = document;
    }

    @Override
    public void run() {
        if (state.isActive()) {
            try {
                File[] files = Settings2.context.getFilesDir().listFiles();
                if (files != null) {
                    final ArrayList fresh = LocalStorageState.collectNewFiles(state, files, document);
                    ThreadQueue.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The index is reported before fetchNextFile begins, so the callback
                            // already holds the list when the chain starts.
                            state.callback.onIndexDocument(state, document);
                            LocalStorageState.fetchNextFile(state, fresh);
                        }
                    });
                } else {
                    // When listing fails, or anything in the try block throws, only a log entry is
                    // made: the callback hears nothing and no fetch starts.
                    Logger2.error("LocalStorageState", "loadAndNotifyFiles: We could not read file directories > failure in recovery");
                }
            } catch (Exception e) {
                Logger2.exception("LocalStorageState", Strings.newBuilder("loadAndNotifyFiles: Reading files generated exception: ").append(e.getMessage()).toString(), e);
            }
        }

    }
}
