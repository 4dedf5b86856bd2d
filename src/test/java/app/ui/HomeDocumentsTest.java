/*
 * Runs the home screen through MainActivity with real MotionEvents sent to the decor view, and
 * checks documents being added, merged, docked, copied back, deleted and opened. Every gesture
 * shares one down time. hold sends a down and, 200 ms later, a move on the same point, then
 * settles so the drag can begin. release moves to the target at 300 ms and lifts there at 400 ms.
 * Tiles are found by title through the list view. Dialogs raised by drops are answered by item
 * index on the DialogFragment with the given tag. stored reads a document back from
 * PersistenceController to check what was saved.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.animation.DragDropDialog;
import app.animation.model.IdeaListAddIdea;
import app.idea.list.IdeaListController;
import app.editor.IdeaEditorView;
import app.model.ContentType;
import app.model.Idea;
import app.observe.Registries;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.DragOperationController.DragControllerState;
import com.brirolia.mindly.base.SmallDockView;
import com.brirolia.mindly.highlights.MainActivity;
import com.brirolia.mindly.intro.IntroActivity;
import com.brirolia.mindly.purchase.PremiumHMSActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Documents on the home screen as MainActivity shows it: the free limit, drags, taps, the intro. */
@RunWith(RobolectricTestRunner.class)
public class HomeDocumentsTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /** The home screen's adder, then the editor that opens for the new document; returns the started activity, if any. */
    static Intent addDocument(NewIdeaListViewFragment fragment) throws InterruptedException {
        // Cleared so that only an activity this add starts is returned.
        shadowOf(fragment.getActivity()).clearNextStartedActivities();
        // Dispatching IdeaListAddIdea with empty text on the freshly rendered list controller acts
        // as the adder.
        HomeScreenTest.rerender(fragment).dispatch(new IdeaListAddIdea(""));
        HomeScreenTest.settle();
        IdeaEditorView editor = fragment.getMIdeaEditorView();
        // Finishing the editor completes the add; this is skipped when no editor opened.
        if (editor != null) fragment.onEditFinished(editor, editor.editedIdea, true);
        HomeScreenTest.settle();
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    static void touch(NewIdeaListViewFragment fragment, long down, long at, int action, Point point) {
        MotionEvent event = MotionEvent.obtain(down, at, action, point.x, point.y, 0);
        fragment.getActivity().getWindow().getDecorView().dispatchTouchEvent(event);
        // Events from obtain go back to the pool once they have been dispatched.
        event.recycle();
    }

    /** A finger held on a point until the drag starts; returns the touch's down time. */
    static long hold(NewIdeaListViewFragment fragment, Point from) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(fragment, down, down, MotionEvent.ACTION_DOWN, from);
        touch(fragment, down, down + 200, MotionEvent.ACTION_MOVE, from);
        HomeScreenTest.settle();
        return down;
    }

    static void release(NewIdeaListViewFragment fragment, long down, Point to) throws InterruptedException {
        // Moving to the target before lifting makes the drop land where the finger ends.
        touch(fragment, down, down + 300, MotionEvent.ACTION_MOVE, to);
        touch(fragment, down, down + 400, MotionEvent.ACTION_UP, to);
        HomeScreenTest.settle();
    }

    static void drag(NewIdeaListViewFragment fragment, Point from, Point to) throws InterruptedException {
        release(fragment, hold(fragment, from), to);
    }

    /** The screen centre of the first view of a class under a view. */
    static Point find(View view, Class<?> type) {
        // A match is cast to CompositeView, so the class asked for must be one.
        if (type.isInstance(view)) return ((CompositeView) view).screenCenterLocation();
        // Depth first through the children in order; a view that is not a group ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Point found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        // Null when no view of that class lies below.
        return null;
    }

    /** The screen point of a document's tile. */
    static Point tile(NewIdeaListViewFragment fragment, String title) {
        IdeaListView2 list = fragment.getIdeaListView();
        for (DocumentSummary document : fragment.getMIdeaProxies()) {
            // The tile's return location is in list coordinates and is turned into screen
            // coordinates for the touch events.
            if (title.equals(document.title)) return list.viewCoordinateToScreen(list.findReturnLocation(document.fileUrl, document.identifier, list));
        }
        // An unknown title fails the test, with the title as the message.
        throw new AssertionError(title);
    }

    static void choose(NewIdeaListViewFragment fragment, String dialog, int item) throws InterruptedException {
        // The dialog is reached through its fragment's tag, and the item is clicked by its index
        // in the list.
        shadowOf((AlertDialog) ((DialogFragment) fragment.getFragmentManager().findFragmentByTag(dialog)).getDialog()).clickOnItem(item);
        HomeScreenTest.settle();
    }

    static Idea stored(DocumentSummary document) throws InterruptedException {
        IdeaDocument[] found = new IdeaDocument[1];
        PersistenceController.getInstance().fetchDocument(document.fileUrl, doc -> found[0] = doc);
        HomeScreenTest.settle();
        // Relies on the fetch callback having run during settle.
        return found[0].idea;
    }

    @Test
    public void fourthDocumentNeedsTheFullVersion() throws InterruptedException {
        NewIdeaListViewFragment fragment = HomeScreenTest.start();
        // The app starts with the one welcome document, so two allowed adds make three and the
        // third add is refused.
        assertNull(addDocument(fragment));
        assertNull(addDocument(fragment));
        Intent upgrade = addDocument(fragment);
        assertEquals(PremiumHMSActivity.class.getName(), upgrade.getComponent().getClassName());
        // The purchase screen is told the reason through its "message" extra.
        assertEquals(DragDropDialog.UpgradeLimitReason.TOO_MANY_DOCUMENTS.toString(), upgrade.getStringExtra("message"));
        assertEquals(3, fragment.getMIdeaProxies().size());

        Registries.fullVersion();
        assertNull(addDocument(fragment));
        assertEquals(4, fragment.getMIdeaProxies().size());
    }

    @Test
    public void aSecondAddWhileTheFirstIsPendingMakesNoDocument() throws InterruptedException {
        NewIdeaListViewFragment fragment = HomeScreenTest.start();
        int before = fragment.getMIdeaProxies().size();
        IdeaListController list = HomeScreenTest.rerender(fragment);
        // The second add comes while the first is still pending, so the two give only one new
        // document.
        list.dispatch(new IdeaListAddIdea(""));
        list.dispatch(new IdeaListAddIdea(""));
        HomeScreenTest.settle();
        assertEquals(before + 1, fragment.getMIdeaProxies().size());
    }

    @Test
    public void documentMovedIntoAnotherDockedAndCopiedBack() throws InterruptedException {
        NewIdeaListViewFragment fragment = HomeScreenTest.start();
        Idea trip = new Idea(ContentType.TEXT);
        trip.text = "Trip";
        // Trip is stored with an empty section path.
        PersistenceController.getInstance().createDocument(trip, "", doc -> { });
        HomeScreenTest.settle();

        // Welcome dropped onto Trip; after the move only Trip is listed.
        drag(fragment, tile(fragment, "Welcome"), tile(fragment, "Trip"));
        choose(fragment, "AcceptDragDialog", 1);  // copy inside, move inside
        assertEquals(1, fragment.getMIdeaProxies().size());
        // Welcome is now Trip's first child and keeps its own children.
        Idea moved = stored(fragment.getMIdeaProxies().get(0)).children.get(0);
        assertEquals("Welcome", moved.text);
        assertTrue(moved.children.size() > 0);

        Point dock = fragment.getIdeaListView().getMDockAreaView().screenCenterLocation();
        // Trip dragged to the dock is docked but still listed.
        drag(fragment, tile(fragment, "Trip"), dock);
        assertEquals("Trip", DragControllerState.getInstance().dockedIdea.text);
        assertEquals(1, fragment.getMIdeaProxies().size());

        // Out of the dock onto the adder the list shows while the drag lasts.
        long down = hold(fragment, dock);
        release(fragment, down, find(fragment.getIdeaListView(), SmallDockView.class));
        choose(fragment, "AcceptDragDialog", 0);  // copy here
        // "Copy here" adds a second document, whose stored content still holds Welcome.
        assertEquals(2, fragment.getMIdeaProxies().size());
        assertEquals("Welcome", stored(fragment.getMIdeaProxies().get(1)).children.get(0).text);
        // The dock empties once its idea has been copied.
        assertNull(DragControllerState.getInstance().dockedIdea);
    }

    @Test
    public void documentDroppedOnTheDeleteAreaIsDeleted() throws InterruptedException {
        NewIdeaListViewFragment fragment = HomeScreenTest.start();
        drag(fragment, tile(fragment, "Welcome"), fragment.getIdeaListView().getMDeleteAreaView().screenCenterLocation());
        choose(fragment, "AcceptDeleteDialog", 0);
        assertEquals(0, fragment.getMIdeaProxies().size());
        // Both the fragment's proxies and the list controller's items are empty.
        assertEquals(0, fragment.currentListController().ideaList.getListState().getItems().size());
    }

    @Test
    public void doubleTapOpensTheDocumentsEditor() throws InterruptedException {
        NewIdeaListViewFragment fragment = HomeScreenTest.start();
        Point welcome = tile(fragment, "Welcome");
        long down = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each held for 50 ms.
        for (long at : new long[] {down, down + 100}) {
            touch(fragment, at, at, MotionEvent.ACTION_DOWN, welcome);
            touch(fragment, at, at + 50, MotionEvent.ACTION_UP, welcome);
        }
        HomeScreenTest.settle();
        IdeaEditorView editor = fragment.getMIdeaEditorView();
        // The editor's luggage names the welcome file and the "edit" action.
        assertEquals("local:/welcome.mndl", editor.luggage.getString("fileURL"));
        assertEquals("edit", editor.luggage.getString("action"));
    }

    @Test
    public void firstInstallShowsTheIntroOnce() throws InterruptedException {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The intro is told this is a first install.
        assertTrue(intro.getBooleanExtra("firstInstall", false));
        HomeScreenTest.settle();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second start opens no intro.
        assertNull(shadowOf(second).getNextStartedActivity());
        HomeScreenTest.settle();
    }
}
