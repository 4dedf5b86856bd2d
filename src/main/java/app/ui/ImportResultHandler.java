/*
 * Finishes an import: the input stream is closed first, then a converted document is opened as a
 * new idea, or a failure event is logged and an error dialog is shown.
 */
package app.ui;

import com.brirolia.mindly.highlights.MainActivity;

import java.io.InputStream;

import app.animation.TextDialogFragment;
import app.common.LocalizationListener;
import app.persistence.IdeaDocument;

public class ImportResultHandler implements LocalizationListener {

    public final MainActivity activity;
    public final InputStream stream;

    public ImportResultHandler(MainActivity activity, InputStream stream) {
        this.activity = activity;
        this.stream = stream;
    }

    @Override
    public void onLocalization(IdeaDocument converted) {
        // Closing before the branch releases the stream for both outcomes; close errors are
        // swallowed so they cannot stop the result handling.
        try {
            stream.close();
        } catch (Exception ignore) {
        }
        if (converted != null) {
            MainActivity.openNewIdea(activity, converted.idea);
        } else {
            Settings2.prefsHelper.logEvent("idea_import_failure");

            TextDialogFragment.showText(activity.getFragmentManager(),
                    Settings2.localize("DocumentOpeningFailureDialog:Title",
                            "Cannot open document"));
        }
    }
}
