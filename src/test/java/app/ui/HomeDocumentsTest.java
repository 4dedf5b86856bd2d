package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import app.animation.DragDropDialog;
import app.animation.model.IdeaListAddIdea;
import app.editor.IdeaEditorView;
import app.events.StartupTracker;
import app.observe.Registries;

import com.brirolia.mindly.purchase.PremiumHMSActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Documents on the home screen as MainActivity shows it: the free limit, drags, the intro. */
@RunWith(RobolectricTestRunner.class)
public class HomeDocumentsTest {

    @After
    public void resetRegistry() {
        Settings2.trialState = 0;
        Registries.reset();
    }

    /** The home screen's adder, then the editor that opens for the new document; returns the started activity, if any. */
    static Intent addDocument(NewIdeaListViewFragment fragment) throws InterruptedException {
        shadowOf(fragment.getActivity()).clearNextStartedActivities();
        HomeScreenTest.rerender(fragment).dispatch(new IdeaListAddIdea(""));
        HomeScreenTest.settle();
        IdeaEditorView editor = fragment.getMIdeaEditorView();
        if (editor != null) fragment.onEditFinished(editor, editor.editedIdea, true);
        HomeScreenTest.settle();
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void fourthDocumentNeedsTheFullVersion() throws InterruptedException {
        NewIdeaListViewFragment fragment = HomeScreenTest.start();
        assertNull(addDocument(fragment));
        assertNull(addDocument(fragment));
        Intent upgrade = addDocument(fragment);
        assertEquals(PremiumHMSActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(DragDropDialog.UpgradeLimitReason.TOO_MANY_DOCUMENTS.toString(), upgrade.getStringExtra("message"));
        assertEquals(3, fragment.getMIdeaProxies().size());

        // What a purchase that passed the signature check runs.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        StartupTracker.initialize(app);
        assertNull(addDocument(fragment));
        assertEquals(4, fragment.getMIdeaProxies().size());
    }
}
