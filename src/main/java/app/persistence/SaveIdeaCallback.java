/*
 * Handles the document returned when an idea is stored as a new document. A summary of it is
 * inserted into the index at the given position, the proxy list is saved and true is reported,
 * whatever visitNodes returns. A null document logs the idea and reports false. callback is called
 * without a null check, so it must be non-null.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.LocalizationListener;
import app.model.Idea;

public class SaveIdeaCallback implements LocalizationListener {
    public final PersistenceController controller;
    public final String documentId;
    public final int position;
    public final BooleanCallback callback;
    public final Idea idea;

    public SaveIdeaCallback(PersistenceController controller, String documentId, int position, BooleanCallback callback, Idea idea) {
        this.controller = controller;
        this.documentId = documentId;
        this.position = position;
        this.callback = callback;
        this.idea = idea;
    }

    @Override
    public void onLocalization(IdeaDocument document) {
        if (document != null) {
            DocumentSummary summary = new DocumentSummary();
            summary.loadFrom(document);
            summary.sectionPath = documentId;
            PersistenceController.ProxyInserter inserter = new PersistenceController.ProxyInserter(summary, position);

            controller.mIndex.visitNodes(inserter);
            controller.saveIdeaProxyList();
            callback.onResult(true);
        } else {
            String msg = "ERROR: We could not create document for idea " + idea + " into storage. What next?";
            Logger2.buffer.write("PersistenceController", msg);
            callback.onResult(false);
        }
    }
}
