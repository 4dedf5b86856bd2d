package app.persistence;

import app.common.Logger2;
import app.common.ThreadQueue;
import app.ui.HighlightFilter;
import app.ui.IdeaListView;
import app.view.compat.ViewCompatHelpers;
import com.brirolia.mindly.highlights.DocumentCallback;
import com.brirolia.mindly.highlights.SearchViewFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Makes sure every document is in the search index, loading missing ones one at a time, then runs
 * the search and fills the fragment's list.
 */
public class SearchRequest {

    public boolean ready;
    public SearchIndex index;
    public SearchListener listener;
    public ArrayList<String> ignoredFiles;
    public String searchTerm;

    public SearchRequest(SearchIndex index) {
        this.index = index;

    }


    /**
     * Runs 100 ms later on the main thread. If ready is false by then, the pass does nothing and
     * does not reschedule itself.
     */
    public final void repeatUntilReady() {

        ThreadQueue.postToMainDelayed(100, new Runnable() {
            @Override
            public void run() {
                if (!ready) return;
                PersistenceController controller = PersistenceController.getInstance();
                ArrayList<DocumentSummary> lastProxyList = controller.getCompleteProxyList();
                // The proxy list is still loading, so another pass is scheduled for 100 ms later.
                if (lastProxyList == null) {
                    Logger2.buffer.write("SearchRequest","--repeatUntilReady: Proxy list not ready so we dispatch a new execute request");
                    repeatUntilReady();
                    return;
                }
                // Find missing files
                ArrayList<DocumentSummary> proxies = lastProxyList;
                String msg;

                ArrayList<String> missingFiles = ViewCompatHelpers.mapNonNull(proxies, new UncachedUrlFunction(SearchRequest.this));

                msg = "--repeatUntilReady: proxies = " + proxies.size()
                        + " missing files = " + missingFiles.size() + ", files to ignore =" + ignoredFiles.size();
                Logger2.buffer.write("SearchRequest", msg);
                // Ignored files are never fetched, so they cannot hold up the search. ignoredFiles
                // must be non-null.
                for (String file: ignoredFiles) {
                    missingFiles.remove(file);
                }

                if (missingFiles.isEmpty()) {
                    Logger2.buffer.write("SearchRequest","--repeatUntilReady: Great, we are ready now");
                    // Clearing ready first makes any pass still queued return at once.
                    ready = false;
                    if (searchTerm != null) {
                        String text = searchTerm;
                        if (listener != null) {
                            ArrayList<TextRange> hits = new ArrayList<>();
                            {
                                String query = text.toLowerCase();
                                hits = ViewCompatHelpers.mapNonNull(index.index.entrySet(), new
                                        SearchResultMapper(index, query));
                                Collections.sort(hits, new SearchResultComparator(index));
                            }

                            DocumentCallback documentCallback = (DocumentCallback) listener;
                            SearchViewFragment fragment = documentCallback.fragment;
                            // Only the request the fragment still holds may update it. If a newer
                            // request replaced it, this result is dropped.
                            if (SearchRequest.this == fragment.documentSubscription) {
                                fragment.documentSubscription = null;
                                ArrayList<DocumentSummary> found = ViewCompatHelpers.mapNonNull(
                                        PersistenceController.getInstance().getCompleteProxyList(),
                                        new HighlightFilter(documentCallback, hits));
                                IdeaListView listView = documentCallback.fragment.listView;
                                if (listView != null) {
                                    listView.reset();
                                    listView.items.clear();
                                    // Items are replaced in mode 0, and mode 1 is set only after
                                    // the list is complete.
                                    listView.setMode(0);
                                    listView.selectedItems.clear();
                                    for (DocumentSummary summary : found) {
                                        documentCallback.fragment.listView.items.add(summary);
                                    }
                                    documentCallback.fragment.listView.setMode(1);
                                }
                            }

                        }

                    } else if (listener != null) {
                        // With no search term, the request only releases its hold on the fragment.
                        SearchViewFragment fragment = ((DocumentCallback) listener).fragment;
                        if (SearchRequest.this == fragment.documentSubscription) {
                            fragment.documentSubscription = null;
                        }

                    }


                } else {
                    // Only the first missing document is fetched per pass.
                    String path = missingFiles.get(0);
                    controller.fetchDocument(path, new SearchCacheCallback(SearchRequest.this, path));
                }
            }
        });
    }


    /** Stops the request: a pass still queued returns at once. */
    public void abort() {
        ready = false;
    }

    public interface SearchListener {

    }
}
