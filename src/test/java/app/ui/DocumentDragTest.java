/*
 * Drives drags on the document screen by calling a view's drag delegate directly: findTarget, a
 * move to the target's centre, a release there, then settling. Helpers start MainActivity, store a
 * new document through PersistenceController and open it. dockLeaf builds the common starting
 * state: a leaf idea sitting in the dock after a drill-down and a return to the root. Dialogs that
 * follow a drop are answered by clicking the list entry with the matching localized label. After
 * each test the drag singleton and the registries are cleared.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static app.ui.HomeScreenTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.widget.ListView;

import app.animation.LongTapDragDetector;
import app.model.Idea;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;
import app.observe.Registries;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.DragOperationController.DragControllerState;
import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ideas dragged on the document screen, each drag ended as the finger's release ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDragTest {

    @After
    public void resetRegistry() {
        // The docked idea lives in this singleton; clearing it keeps one test's dock out of the
        // next.
        DragControllerState.instance = null;
        Registries.reset();
    }

    /**
     * Long press on the view, move to the target's centre, release there. Robolectric's legacy
     * graphics (native ones don't run on every machine) measure no path, so layoutRing leaves the
     * ring's views at the path's start: a target on the ring is put at the ring's top first.
     */
    static void drag(LongTapDragDetector.LongTapDelegate hand, CompositeView target) throws InterruptedException {
        // Called before any move, as at the start of a real drag.
        hand.findTarget();
        SolarSystemView ring = (SolarSystemView) target.getParent();
        // Only views on the ring are moved; the dock, the delete area and other targets keep their
        // place.
        if (ring.mIdeaViews.contains(target) || ring.mAdderViews.contains(target)) {
            // The ring's top is its centre raised by the radius: a centre of (200, 400) with
            // radius 150 puts the target at (200, 250).
            ring.setChildCenter(target, ring.mCenterPoint.x, ring.mCenterPoint.y - (int) ring.mRingRadius);
        }
        // A screen point, which is what the delegate's move and release take.
        Point to = target.screenCenterLocation();
        hand.onDragMove(to);
        hand.onDragRelease(to);
        settle();
    }

    /** Taps the dialog's entry with the given label. */
    static void choose(String key, String label) throws InterruptedException {
        // Assumes the latest dialog is an AlertDialog that shows a list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every entry whose text equals the localized label is clicked.
            if (list.getAdapter().getItem(i).equals(Settings2.localize(key, label))) {
                shadowOf(list).performItemClick(i);
            }
        }
        settle();
    }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Stores a new document and opens it. */
    static SolarSystemViewFragment openStored(MainActivity activity, Idea root) throws InterruptedException {
        IdeaDocument[] stored = {null};
        PersistenceController controller = PersistenceController.getInstance();
        // The new document goes into the section of the first listed document, so it joins an
        // existing section.
        controller.createDocument(root, controller.getCompleteProxyList().get(0).sectionPath, doc -> stored[0] = doc);
        settle();
        // Opens the stored document focused on its root.
        activity.showSolarSystem(stored[0], root.identifier, false);
        settle();
        // Null if the document screen did not open.
        return (SolarSystemViewFragment) activity.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
    }

    /** Drills into the second idea, drags its leaf into the dock and goes back up. */
    static SolarSystemViewFragment dockLeaf(Idea root) throws InterruptedException {
        // Gives the second child one leaf, so after drilling into it the ring's first idea view is
        // that leaf.
        root.children.get(1).addChild(SolarSystemViewFragmentTest.idea("leaf", 0));
        SolarSystemViewFragment fragment = openStored(start(), root);
        fragment.drillDown(root.children.get(1).identifier);
        settle();
        SolarSystemView view = fragment.solarSystemView;
        drag(view.mIdeaViews.get(0).dragHandler.delegate, view.mDockArea);
        assertEquals("leaf", DragControllerState.getInstance().dockedIdea.text);
        // Docking keeps the leaf under its parent; it only leaves when it is dropped somewhere.
        assertEquals(1, root.children.get(1).children.size());
        // Back to the root's ring, so the tests can drop onto the root's children.
        fragment.goHome();
        settle();
        return fragment;
    }

    @Test
    public void ideaDockedInOneRingMovesFromTheDockIntoAnotherIdea() throws InterruptedException {
        Idea root = SolarSystemViewFragmentTest.idea("root", 3);
        SolarSystemViewFragment fragment = dockLeaf(root);
        Idea leaf = root.children.get(1).children.get(0);
        SolarSystemView view = fragment.solarSystemView;

        drag(view.mDockArea.gestureDetector.delegate, view.mIdeaViews.get(0));
        choose("Choice.MoveInside", "Move inside");
        assertEquals(0, root.children.get(1).children.size());
        // The same object moves, not a copy.
        assertSame(leaf, root.children.get(0).children.get(0));
        // The dock is empty once its idea has been placed.
        assertNull(DragControllerState.getInstance().dockedIdea);
    }

    @Test
    public void ideaDockedInOneDocumentMovesIntoAnother() throws InterruptedException {
        Idea root = SolarSystemViewFragmentTest.idea("root", 3);
        SolarSystemViewFragment first = dockLeaf(root);
        MainActivity activity = (MainActivity) first.getActivity();
        first.goHome();  // at the top: back to the document list
        settle();
        Idea other = SolarSystemViewFragmentTest.idea("other", 2);
        // The second document opens in the same activity, so the dock still holds the leaf from
        // the first.
        SolarSystemView view = openStored(activity, other).solarSystemView;

        drag(view.mDockArea.gestureDetector.delegate, view.mIdeaViews.get(1));
        choose("Choice.MoveInside", "Move inside");
        assertEquals("leaf", other.children.get(1).children.get(0).text);
        IdeaDocument[] reread = {null};
        // Reading the first document back from storage shows that the leaf's removal was saved
        // there.
        PersistenceController.getInstance().fetchDocument(first.ideaDocument.fileUrl, doc -> reread[0] = doc);
        settle();
        assertEquals(0, reread[0].idea.children.get(1).children.size());
    }

    @Test
    public void ideaFromTheDockDroppedOnAnAdderBecomesALink() throws InterruptedException {
        Idea root = SolarSystemViewFragmentTest.idea("root", 3);
        SolarSystemViewFragment fragment = dockLeaf(root);
        Idea leaf = root.children.get(1).children.get(0);
        SolarSystemView view = fragment.solarSystemView;

        // Dropping on the first adder asks what to make; the link then appears at index 1.
        drag(view.mDockArea.gestureDetector.delegate, view.mAdderViews.get(0));
        choose("Choice.CreateLink", "Create link");
        // The three children plus the new link make four.
        assertEquals(4, root.children.size());
        Idea link = root.children.get(1);
        assertEquals(leaf.identifier, link.linkTarget);
        // resolveLink finds the very leaf object through its identifier.
        assertSame(leaf, link.resolveLink());
        // The ring is rebuilt with four idea views, the link's view second.
        assertEquals(4, view.mIdeaViews.size());
        assertEquals(link.identifier, view.mIdeaViews.get(1).ideaId);
        assertEquals("leaf", view.mIdeaViews.get(1).text);   // the link shows its target's title
    }

    @Test
    public void ideaDroppedOnTheDeleteAreaIsDeletedAfterConfirmation() throws InterruptedException {
        Idea root = SolarSystemViewFragmentTest.idea("root", 3);
        SolarSystemViewFragment fragment = openStored(start(), root);
        SolarSystemView view = fragment.solarSystemView;
        Idea deleted = root.children.get(1);

        drag(view.mIdeaViews.get(1).dragHandler.delegate, view.mDeleteArea);
        // The drop alone deletes nothing; only the confirmation does.
        assertEquals(3, root.children.size());
        choose("Choice.Delete", "Delete");
        assertEquals(2, root.children.size());
        assertNull(root.findDescendant(deleted.identifier));
        // The ring drops the deleted idea's view too.
        assertEquals(2, view.mIdeaViews.size());
    }
}
