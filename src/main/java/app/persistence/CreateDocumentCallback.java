/*
 * Handles the document returned when an idea is turned into its own document. A summary of that
 * document is inserted into the index at the given position, and the original idea is deleted
 * through deleteIdea only if that insertion succeeds; deleteIdea receives the caller's callback. A
 * null document or a failed insertion reports false to the callback when one is given.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.LocalizationListener;
import app.model.Idea;

public class CreateDocumentCallback implements LocalizationListener {
    public final PersistenceController controller;
    public final String documentId;
    public final int position;
    public final String proxyId;
    public final Idea idea;
    public final BooleanCallback callback;
    public final Idea ideaRef;

    public CreateDocumentCallback(PersistenceController controller, String documentId, int position, String proxyId, Idea idea, BooleanCallback callback, Idea ideaRef) {
        this.controller = controller;
        this.documentId = documentId;
        this.position = position;
        this.proxyId = proxyId;
        this.idea = idea;
        this.callback = callback;
        this.ideaRef = ideaRef;
    }



    @Override
    public void onLocalization(IdeaDocument document) {
        if (document != null) {
            DocumentSummary summary = new DocumentSummary();
            summary.loadFrom(document);
            // Assigned after loadFrom, so the given documentId replaces whatever loadFrom set.
            summary.sectionPath = documentId;
            PersistenceController.ProxyInserter inserter = new PersistenceController.ProxyInserter(summary, position);

            boolean inserted = controller.mIndex.visitNodes(inserter);
            if (inserted) {
                // delete old idea!
                controller.deleteIdea(proxyId, idea.identifier, callback);
            } else {
                if (callback != null) callback.onResult(false);
            }
        } else {
            String msg = "ERROR: We could not create document for idea " + ideaRef + " into storage. What next?";
            Logger2.buffer.write("PersistenceController", msg);
            if (callback != null) callback.onResult(false);
        }
    }
}
