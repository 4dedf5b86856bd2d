/*
 * Shows the documents that match a finished search in the search fragment's idea list. A search
 * request reports back through onSearchResults, and only the request still stored in the
 * fragment's documentSubscription is handled, so results from older searches are dropped. The hits
 * drive a HighlightFilter over the complete proxy list, and the matching summaries replace the
 * list's contents.
 */
package com.brirolia.mindly.highlights;

import app.persistence.DocumentSummary;
import app.persistence.PersistenceController;
import app.persistence.SearchRequest;
import app.persistence.TextRange;
import app.ui.HighlightFilter;
import app.ui.IdeaListView;
import app.view.compat.ViewCompatHelpers;

import java.util.ArrayList;

public class DocumentCallback implements SearchRequest.SearchListener
{
    public final SearchViewFragment fragment;

    public DocumentCallback(SearchViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Lists the documents with hits in the fragment. Without hits (no search term) the request
     * only releases its hold on the fragment.
     */
    @Override
    public void onSearchResults(SearchRequest request, ArrayList<TextRange> hits) {
        DocumentCallback documentCallback = this;
        // Identity check: a newer subscribeToSearch call replaces documentSubscription, so a late
        // reply from an earlier request fails here and is ignored.
        if (request == fragment.documentSubscription) {
            // Cleared before the null check so that a reply without hits still ends the
            // subscription.
            fragment.documentSubscription = null;
            if (hits == null) return;
            ArrayList<DocumentSummary> found = ViewCompatHelpers.mapNonNull(
                    PersistenceController.getInstance().getCompleteProxyList(),
                    new HighlightFilter(documentCallback, hits));
            IdeaListView listView = documentCallback.fragment.listView;
            // The list is null while a document graph is shown, and in that case the results are
            // discarded.
            if (listView != null) {
                listView.reset();
                listView.ideas.clear();
                // The list is emptied and reset, along with its selection, while in mode 0; it
                // switches to mode 1 only after all summaries are added.
                listView.setMode(0);
                listView.selectedItems.clear();
                for (DocumentSummary summary : found) {
                    documentCallback.fragment.listView.ideas.add(summary);
                }
                documentCallback.fragment.listView.setMode(1);
            }
        }
    }
}
