/*
 * Runs once the target document has been fetched. On success it adds a duplicate of proxyIdea with
 * fresh identifiers after the root's last child, reloads the proxy summary from the changed
 * document and hands the save to the controller, which answers callback. A null result is logged
 * and answered with false.
 */
package app.ideas.core.persistence;

import app.common.BooleanCallback;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.model.Idea;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;

/**
 * Appends a copy of the idea under the fetched document's root and saves the document. Unlike
 * FetchProxyCallback, the original idea stays where it is, so the copy takes new identifiers.
 */
public class CopyIntoDocumentCallback implements LocalizationListener {
    public final PersistenceController controller;
    public final Idea proxyIdea;
    public final String title;
    public final String originalTitle;
    public final DocumentSummary proxy;
    public final BooleanCallback callback;
    public CopyIntoDocumentCallback(PersistenceController controller, Idea proxyIdea, String title, String originalTitle, DocumentSummary proxy, BooleanCallback callback) {
        this.controller = controller;
        this.proxyIdea = proxyIdea;
        this.title = title;
        this.originalTitle = originalTitle;
        this.proxy = proxy;
        this.callback = callback;
    }

    @Override
    public void onLocalization(IdeaDocument result) {
        if (result != null) {
            result.idea.addChild(proxyIdea.duplicate(false));
            // Runs after the add, so the summary is read from a document that already holds the
            // copy.
            proxy.loadFrom(result);
            controller.updateDocument(result, callback);
        } else {
            Logger2.buffer.write("PersistenceController", "ERROR: We could not fetch document for proxy " + proxy);
            // callback may be null, and then the failure is only logged.
            if (callback != null) callback.onResult(false);
        }
    }
}
