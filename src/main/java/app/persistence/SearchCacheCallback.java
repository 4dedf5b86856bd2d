/*
 * Handles the outcome of fetching one file for a SearchRequest. A null document adds the file URL
 * to the owner's ignoredFiles. Otherwise the document's idea is added to the owner's index under
 * that URL. In both cases the owner's repeatUntilReady is called afterwards.
 */
package app.persistence;

import app.common.LocalizationListener;
import app.common.Logger2;
import app.text.Strings;

public class SearchCacheCallback implements LocalizationListener {

    public final SearchRequest owner;
    public final String fileUrl;

    public SearchCacheCallback(SearchRequest ownerSR, String fileURL) {
        this.owner = ownerSR;
        this.fileUrl = fileURL;
    }

    @Override
    public void onLocalization(IdeaDocument doc) {
        if (doc == null) {
            Logger2.writer.logInfo("SearchRequest", Strings.concatThree(Strings.newBuilder("--repeatUntilReady: Could not fetch fileURL="), this.fileUrl, " will IGNORE it next time"));
            this.owner.ignoredFiles.add(this.fileUrl);
        } else {
            Logger2.writer.logInfo("SearchRequest", Strings.newBuilder("--repeatUntilReady: Will add to search cache contents of fileURL=").append(this.fileUrl).toString());
            this.owner.index.addIndex(doc.idea, this.fileUrl);
        }
        // Called on both branches, so each fetch, whether it succeeds or fails, leads into the
        // next repeatUntilReady pass.
        this.owner.repeatUntilReady();
    }
}
