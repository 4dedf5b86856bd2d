/*
 * Moves an idea into another document once that document has loaded. A copy of proxyIdea is added
 * as a child of the document's idea, the summary is reloaded from the document, and the document
 * is saved through updateDocument. Only after a successful save is the original idea deleted via
 * deleteIdea, which gets the caller's callback. A failed save passes false straight to the
 * callback, and a null document is logged and reports false.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.common.LocalizationListener;
import app.model.Idea;

public class FetchProxyCallback implements LocalizationListener {
    public final PersistenceController controller;
    public final Idea proxyIdea;
    public final String title;
    public final String originalTitle;
    public final DocumentSummary proxy;
    public final BooleanCallback callback;
    public FetchProxyCallback(PersistenceController controller, Idea proxyIdea, String title, String originalTitle, DocumentSummary proxy, BooleanCallback callback) {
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
            IdeaDocument result2 = result;
            // duplicate gets true only when the title is unchanged, e.g. "Plans" and "Plans" but
            // not "Plans" and "Plans 2".
            boolean preserveId = title.equals(originalTitle);
            Idea firstChild = proxyIdea;
            Idea child2 = firstChild.duplicate(preserveId);
            result2.idea.addChild(child2);
            // loadFrom runs after addChild, so the summary is taken from the document that already
            // holds the copy.
            proxy.loadFrom(result2);
            controller.updateDocument(result2, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        controller.deleteIdea(originalTitle, proxyIdea.identifier, callback);
                    } else {
                        callback.onResult(result);
                    }
                }
            });
        } else {
            String msg = "ERROR: We could not fetch document for proxy " + proxy;
            Logger2.buffer.write("PersistenceController", msg);
            if (callback != null) callback.onResult(false);
        }
    }
}
