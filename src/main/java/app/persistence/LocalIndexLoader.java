/*
 * Loads the index from the app's private file mindly.index and gives the listener a document on
 * the main thread in every case, never null. A missing file yields an empty IndexDocument. So does
 * any failure to open or parse the file, which also drops whatever part had been read. File names
 * are built with the scheme local, so every loaded entry gets a local: URL.
 */
package app.persistence;

import app.common.Logger2;
import app.common.StringsListener;
import app.common.ThreadQueue;
import app.ui.Settings2;

import java.io.File;
import java.io.InputStream;

public final class LocalIndexLoader implements Runnable {
    public final StringsListener callback;

    public LocalIndexLoader(StringsListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean exists = false;
        String[] files = Settings2.context.fileList();

        // Checking the names from fileList first keeps a missing file out of the exception path,
        // so it is not logged as an error.
        for (String s : files) {
            if (s.equals("mindly.index")) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    LocalIndexLoader.this.callback.onStrings(new IndexDocument());
                }
            });
        } else {
            InputStream idxStream = null;

            try {
                final IndexDocument document = new IndexDocument();
                // getName leaves just mindly.index, the bare name that openFileInput requires,
                // since it rejects names containing a path separator.
                idxStream = Settings2.context.openFileInput((new File("mindly.index")).getName());
                document.readFromStream(idxStream, "local");
                ThreadQueue.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        LocalIndexLoader.this.callback.onStrings(document);
                    }
                });
            } catch (Exception e) {
                Logger2.exception("IndexDocument", "readFromLocalFileIfExists: Generated exception: " + e.getMessage(), e);
                ThreadQueue.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        LocalIndexLoader.this.callback.onStrings(new IndexDocument());
                    }
                });
            } finally {
                if (idxStream != null) {
                    try {
                        idxStream.close();
                    } catch (Throwable ignored) {
                    }
                }

            }
        }

    }
}
