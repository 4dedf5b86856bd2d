/*
 * Callback that receives an IndexDocument once its strings are ready.
 */
package app.common;

import app.persistence.IndexDocument;

public interface StringsListener {
    public void onStrings(IndexDocument document);
}
