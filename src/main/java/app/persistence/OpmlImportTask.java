/*
 * Parses an OPML stream into an Idea inside run, wraps it in a new IdeaDocument and posts that
 * document to the listener through ThreadQueue.postToMain. A parse that throws and a parse that
 * returns null are both logged, and both end with null posted to the listener, so the listener
 * only has to check for null.
 */
package app.persistence;

import app.common.Logger2;
import app.common.LocalizationListener;
import app.common.ThreadQueue;
import app.model.Idea;
import app.sharing.OpmlParser;

import java.io.InputStream;
import java.util.Date;

public final class OpmlImportTask implements Runnable {

    public final InputStream input;

    public final LocalizationListener listener;

    public OpmlImportTask(InputStream input, LocalizationListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        Idea importedIdea = null;
        try {
            importedIdea = new OpmlParser().parse(input);
            if (importedIdea == null) {
                Logger2.logError("ExportImport ", "ERROR: Could not decode OPML file > resulting idea was NULL");
            }
        } catch (Exception ex) {
            Logger2.logException("Data", "ERROR: Could not read import OPML data ", ex);
        }

        if (importedIdea != null) {
            final IdeaDocument importedDocument = new IdeaDocument();
            // The created and modified fields share one Date instance taken at the time of import.
            importedDocument.dateCreated = importedDocument.dateModified = new Date();
            importedDocument.idea = importedIdea;

            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onLocalization(importedDocument);
                }
            });
        } else {
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onLocalization(null);
                }
            });
        }
    }
}
