/*
 * Applies a converted document to the idea list: a non-null document's idea goes to the renderer,
 * then the document is saved through the persistence controller. Only when the save reports
 * success is the held summary reloaded from the document. A null document does nothing.
 */
package app.ui;

import app.animation.IdeaChangeListener;
import app.common.BooleanCallback;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;

public final class IdeaUpdateHandler implements LocalizationListener {
    public final DocumentSummary idea;
    public final NewIdeaListViewFragment listener;
    public final IdeaChangeListener renderer;
    public final PersistenceController store;

    @Override
    public final void onLocalization(IdeaDocument document) {
        if(document != null) {
            renderer.onIdeaChanged(document.idea);
            // The renderer is updated before the save finishes, so the screen shows the change
            // even if the save then fails.
            store.updateDocument(document, new BooleanCallback() {
                @Override
                public final void onResult(boolean success) {
                    Logger2.shared.logError(NewIdeaListViewFragment.TAG,
                            "--makeModificationToIdeaWithURL: After updating document with success="
                                    + success);
                    // On failure the summary keeps its previous values; both outcomes are logged.
                    if(success) {
                        idea.loadFrom(document);
                    }
                }
            });
        }
    }

    public IdeaUpdateHandler(NewIdeaListViewFragment listener,
                             IdeaChangeListener renderer, PersistenceController store,
                             DocumentSummary idea) {
        this.listener = listener;
        this.renderer = renderer;
        this.store = store;
        this.idea = idea;
    }
}
