/*
 * Handles one step of the chain that LocalStorageState.fetchNextFile runs over a list of pending
 * file URLs, receiving the fetched document for fileUrl. While the state is active, a document
 * becomes a DocumentSummary passed to the state's callback and a null document is only logged. In
 * both cases the next file is then requested, so one unreadable file does not stop the chain.
 */
package app.persistence;

import app.common.LocalizationListener;
import app.common.Logger2;
import app.text.Strings;

import com.brirolia.mindly.persistence.LocalStorageState;

import java.util.ArrayList;

public class FetchCallback implements LocalizationListener {
    public final LocalStorageState state;
    public final String fileUrl;
    public final ArrayList pendingList;

    public FetchCallback(LocalStorageState state, String fileUrl, ArrayList pendingList) {
        this.state = state;
        this.fileUrl = fileUrl;
        this.pendingList = pendingList;
    }

    @Override
    public void onLocalization(IdeaDocument document) {
        Logger2.Companion.log("LocalStorageState", "---fetchAndNotifyFiles: Entering block after fetching document");
        // An inactive state neither reports nor calls fetchNextFile, and that ends the chain.
        if (state.isActive()) {
            if (document == null) {
                Logger2.error("LocalStorageState", Strings.newBuilder("fetchAndNotifyFiles: Could not fetch document with fileURL ").append(this.fileUrl).toString());
            } else {
                DocumentSummary summary = new DocumentSummary();
                summary.loadFrom(document);
                state.callback.onProxyDocument(state, summary);
            }

            LocalStorageState.fetchNextFile(state, pendingList);
        }

    }


}
