/*
 * Checks the free version's limits from MainActivity. A copy that would make a document too large
 * opens the purchase screen instead of landing, and the home list's adder check refuses a fourth
 * document. After Registries.fullVersion both are allowed. copyIntoDocument focuses the document's
 * first idea, offers it a 50-element idea from another file, and runs the drop dialog's
 * copy-inside action directly, reporting any activity that started as a result.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.animation.DragDropDialog;
import app.model.Idea;
import app.observe.Registries;

import com.brirolia.mindly.highlights.MainActivity;
import com.brirolia.mindly.purchase.PremiumHMSActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeLimitsTest {
    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /** Drops a copy of 50 elements into the first child of a document of 60; returns the screen it opened, if any. */
    static Intent copyIntoDocument(MainActivity main, Idea root) {
        SolarSystemViewFragment fragment = SolarSystemViewFragmentTest.open(main, root);
        // The focused idea is the one the offered idea is dropped into.
        fragment.solarSystemView.mFocusedObject = fragment.solarSystemView.mIdeaViews.get(0);
        fragment.acceptIdea("file:///test/other.mndl", SolarSystemViewFragmentTest.idea("big", 50), result -> { });
        SolarSystemViewFragmentTest.settle();
        ((DragDropDialog) main.getFragmentManager().findFragmentByTag("AcceptDragDialog")).copyInsideAction.run();
        SolarSystemViewFragmentTest.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fourthDocumentAnd101stElementNeedTheFullVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the intro so that the next started activity read is the one the copy starts.
        shadowOf(main).getNextStartedActivity(); // the intro of a first start
        Idea root = SolarSystemViewFragmentTest.idea("root", 60);
        assertEquals(PremiumHMSActivity.class.getName(), copyIntoDocument(main, root).getComponent().getClassName());
        // The refused copy leaves the first child empty.
        assertEquals(0, root.children.get(0).children.size());
        // With three documents the free check answers no.
        assertFalse(Settings2.isBelowSmallLimit(3)); // what the home list's adder asks with 3 documents

        // From here the same calls run under the full version.
        Registries.fullVersion();

        // Nothing starts, and the copy lands as the first child's one child.
        assertNull(copyIntoDocument(main, root));
        assertEquals(1, root.children.get(0).children.size());
        assertTrue(Settings2.isBelowSmallLimit(3));
    }
}
