/*
 * Adapts a LocalizationListener to a Kotlin function that receives just the document's fileUrl,
 * not the IdeaDocument itself.
 */
package app.idea.list;

import app.common.LocalizationListener;
import app.persistence.IdeaDocument;
import kotlin.jvm.functions.Function1;

/**
 * Forwards the document's file URL to a handler.
 */
public final class EventForwarder implements LocalizationListener {

    public final Function1 handler;
    public EventForwarder(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onLocalization(IdeaDocument idea) {
        handler.invoke(idea.fileUrl);
    }

}
