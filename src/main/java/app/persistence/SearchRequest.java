/*
 * Runs a search once every indexed document is available. repeatUntilReady posts a pass to the
 * main thread after 100 ms, and each pass either waits for the proxy list, fetches the first
 * document that UncachedUrlFunction reports, or searches the index and reports sorted hits to the
 * listener. ready links the passes: it must be true for a pass to do anything, is cleared when
 * results are delivered, and abort clears it. ignoredFiles must be set before the first pass runs,
 * because each pass reads it.
 */
package app.persistence;

import app.common.Logger2;
import app.common.ThreadQueue;
import app.view.compat.ViewCompatHelpers;

import java.util.ArrayList;
import java.util.Collections;

public class SearchRequest {

    public boolean ready;
    public SearchIndex index;
    public SearchListener listener;
    /**
     * Names listed here are dropped from the missing list, so the search can go ahead without
     * those documents.
     */
    public ArrayList<String> ignoredFiles;
    public String searchTerm;

    public SearchRequest(SearchIndex index) {
        this.index = index;

    }


    public final void repeatUntilReady() {

        ThreadQueue.postToMainDelayed(100, new Runnable() {
            @Override
            public void run() {
                // A pass that runs after abort, or after results were delivered, returns here
                // without posting another.
                if (!ready) return;
                PersistenceController controller = PersistenceController.getInstance();
                ArrayList<DocumentSummary> lastProxyList = controller.getCompleteProxyList();
                if (lastProxyList == null) {
                    Logger2.buffer.write("SearchRequest","--repeatUntilReady: Proxy list not ready so we dispatch a new execute request");
                    // The proxy list is not available yet, so another pass is posted 100 ms later
                    // while ready stays true.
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
                // remove drops one matching entry for each ignored name.
                for (String file: ignoredFiles) {
                    missingFiles.remove(file);
                }

                if (missingFiles.isEmpty()) {
                    Logger2.buffer.write("SearchRequest","--repeatUntilReady: Great, we are ready now");
                    // Cleared before delivering, so any pass still queued for this request returns
                    // without searching again.
                    ready = false;
                    if (searchTerm != null) {
                        String text = searchTerm;
                        if (listener != null) {
                            ArrayList<TextRange> hits = new ArrayList<>();
                            {
                                // The query is lower-cased to match the lower-cased index terms.
                                String query = text.toLowerCase();
                                hits = ViewCompatHelpers.mapNonNull(index.index.entrySet(), new
                                        SearchResultMapper(index, query));
                                // Sorted by SearchResultComparator: fewer matches first, then
                                // lower level, then document id.
                                Collections.sort(hits, new SearchResultComparator(index));
                            }

                            listener.onSearchResults(SearchRequest.this, hits);
                        }

                    } else if (listener != null) {
                        listener.onSearchResults(SearchRequest.this, null);
                    }


                } else {
                    String path = missingFiles.get(0);
                    // Only the first missing document is requested in a pass, and no new pass is
                    // posted here; the request continues only when repeatUntilReady is called
                    // again.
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
        /** hits is null when the request had no search term. */
        void onSearchResults(SearchRequest request, ArrayList<TextRange> hits);
    }
}
