/*
 * Receives the result of fetching a full document. When a document arrives, it adds a copy of the
 * held idea as a child of that document's root idea, refreshes the summary from the document and
 * saves it through the controller's updateDocument, which then reports to the callback. A missing
 * document is logged and reported as false.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.model.Idea;

public class DocumentFetchCallback implements LocalizationListener {
    public DocumentFetchCallback(PersistenceController controller, Idea idea, String name, String oldName, DocumentSummary proxy, BooleanCallback callback) {
        this.controller = controller;
        this.idea = idea;
        this.name = name;
        this.oldName = oldName;
        this.proxy = proxy;
        this.callback = callback;
    }

    public final PersistenceController controller;
    public final Idea idea;
    public final String name;
    public final String oldName;
    public final DocumentSummary proxy;
    public final BooleanCallback callback;

    public void onLocalization(IdeaDocument fullDoc) {
        if (fullDoc != null) {
            // The flag passed to duplicate is true only when both names are equal; for example
            // "Plan" and "Plan" give true, while "Plan" and "Plan 2" give false.
            boolean duplicateChildren = name.equals(oldName);
            Idea duplicate = idea.duplicate(duplicateChildren);
            fullDoc.idea.addChild(duplicate);

            // The summary is refreshed before saving; updateDocument fails at once unless the
            // index holds a summary for this fileUrl.
            proxy.loadFrom(fullDoc);
            controller.updateDocument(fullDoc, callback);
        } else {
            Logger2.write("PersistenceController", "ERROR: We could not fetch document for proxy " + proxy);
            if (callback != null)
                callback.onResult(false);
        }
    }
}
