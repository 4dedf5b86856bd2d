/*
 * When run, logs the request, copies the held idea and passes the copy to the list view's drag
 * controller as a new dock entry, then shows a localized confirmation toast.
 */
package app.ui;

import com.brirolia.mindly.highlights.MainActivity;

import app.common.Logger2;
import app.model.Idea;

public class CreateIdeaRunnable implements Runnable {
    public final Idea content;
    public final NewIdeaListViewFragment callback;

    /**
     * Only the fragment and the idea are kept; the activity argument is dropped.
     */
    public CreateIdeaRunnable(MainActivity mainActivity, NewIdeaListViewFragment callback,
                              Idea content) {
        this.callback = callback;
        this.content = content;
    }

    @Override
    public void run() {
        Logger2.shared.logError(NewIdeaListViewFragment.TAG, ">>pleaseCreateNewIdeaWithContents");
        Idea copy = content.copy();
        // The first argument to addNewIdeaToDock is always null here; the idea copy is the second.
        callback.getIdeaListView().getMDragOperationController().addNewIdeaToDock(null, copy);
        Settings2.showToast(Settings2.localize("DocumentAddedToCopyPasteArea:Message",
                "Document added to copy paste area"));
    }
}
