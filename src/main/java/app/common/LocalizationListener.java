/*
 * Callback that receives an IdeaDocument once it has been localized.
 */
package app.common;

import app.persistence.IdeaDocument;

public interface LocalizationListener {
    public void onLocalization(IdeaDocument document);
}
