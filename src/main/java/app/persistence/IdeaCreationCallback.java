/*
 * Finishes document creation. A created document gets a fresh summary placed at the given position
 * in the section named by proxyId; then the index is saved and the search cache for its fileUrl is
 * rebuilt before the listener receives the document. On failure the listener receives null, so
 * callback must be non-null in both branches.
 */
package app.persistence;

import app.common.LocalizationListener;
import app.common.Logger2;

public class IdeaCreationCallback implements LocalizationListener {
    public IdeaCreationCallback(PersistenceController controller, String proxyId, int position, LocalizationListener callback) {
        this.controller = controller;
        this.proxyId = proxyId;
        this.position = position;
        this.callback = callback;
    }

    public final LocalizationListener callback;
    public final String proxyId;
    public final int position;
    public final PersistenceController controller;
    public void onLocalization(IdeaDocument doc) {
        if (doc != null) {
            DocumentSummary summary = new DocumentSummary();
            summary.loadFrom(doc);
            // sectionPath is set after loadFrom so that ProxyInserter matches against the section
            // chosen by the caller.
            summary.sectionPath = proxyId;

            // A section the index does not hold yet is made by addProxy, so the document is listed.
            if (!controller.mIndex.visitNodes(new PersistenceController.ProxyInserter(summary, position))) controller.mIndex.addProxy(summary);

            controller.saveIdeaProxyList();
            // Any cached search entry for this URL is dropped before the new idea is indexed, so
            // no stale entry for the same file remains.
            controller.mProxyMap.index.remove(doc.fileUrl);
            controller.mProxyMap.addIndex(doc.idea, doc.fileUrl);
            callback.onLocalization(doc);
        } else {
            Logger2.logError("PersistenceController", "ERROR: Failed to create idea document");
            callback.onLocalization(null);
        }
    }
}
