/*
 * Drives section editing on the home list through the UI and checks the result both in the
 * persistence index and in the list controller's state. Helpers find text fields in the rendered
 * view tree, type a name and send the IME done action, send touches given in dp through the decor
 * view, and drag a section header by its layout rectangle. sectionIsAddedRenamedMovedAndDeleted
 * chains add, rename, reorder and drop-to-delete, and each step depends on the order the previous
 * one left; the other tests check the free version's menu and that scrolling and flinging move the
 * list. Registries is reset after every test.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.animation.model.IdeaBasics;
import app.animation.model.IdeaListLayout;
import app.animation.model.IdeaListSection;
import app.model.ContentType;
import app.model.Idea;
import app.idea.list.ProxySection;
import app.observe.Registries;
import app.persistence.PersistenceController;
import app.ui.model.event.Rect2;

import com.brirolia.mindly.base.IdeaView;
import com.brirolia.mindly.crossplatform.generated.IdeaListGV;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.library.generated.GPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Sections on the home screen as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {

    @After
    public void reset() {
        Registries.reset();
    }

    /** The first text field in the view tree that the test asks for. */
    static EditText field(View v, Predicate<EditText> wanted) {
        // Pre-order and depth-first: a view is tested before its children, and the first match in
        // child order wins; null if nothing matches.
        if (v instanceof EditText && wanted.test((EditText) v)) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    static void idle(long millis) {
        // Only the main looper's clock advances here; unlike HomeScreenTest.settle there is no
        // real-time sleep for background queues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the menu's add-section cell, types the name into the new header's field and presses done. */
    static void addSection(NewIdeaListViewFragment home, String name) throws InterruptedException {
        // The menu must be open for its contentView to hold the cells; notifyDelegate runs the
        // cell's handler without a touch.
        home.pleaseOpenMainMenu();
        ((CustomButton) home.getMSlideUpMenuPresenter().contentView.findViewWithTag(7)).notifyDelegate();
        HomeScreenTest.settle();
        // type relies on the new header's field having taken focus during the settle above.
        type(home, name);
    }

    /** Taps a section's title, types the new name and presses done. */
    static void rename(NewIdeaListViewFragment home, String from, String to) throws InterruptedException {
        // The first field whose text equals from is used, so with two sections of the same name
        // the earlier one in the tree is renamed.
        EditText shown = field(home.getIdeaListView().getRendered(), f -> from.equals(f.getText().toString()));
        // The tap goes through the window at the field's centre, so the whole touch path focuses
        // the field.
        SolarSystemViewFragmentTest.tapAt(shown, shown.getWidth() / 2, shown.getHeight() / 2);
        HomeScreenTest.settle();
        type(home, to);
    }

    /** Types a name into the focused field and presses done. */
    static void type(NewIdeaListViewFragment home, String name) throws InterruptedException {
        // If no field has focus, title is null and setText throws a NullPointerException, failing
        // the test here.
        EditText title = field(home.getIdeaListView().getRendered(), View::hasFocus);
        title.setText(name);
        // Looper time between the text change and done lets anything the change posted run first.
        idle(100);
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        HomeScreenTest.settle();
    }

    /** Section titles as the index stores them and as the list shows them. */
    static String stored() {
        StringBuilder names = new StringBuilder();
        // Each title is followed by ';', so the leading ';' in ";Now;Later;" is a first section
        // whose title is empty.
        for (ProxySection section : PersistenceController.getInstance().mIndex.collectData().files) names.append(section.title).append(';');
        return names.toString();
    }

    static String shown(NewIdeaListViewFragment home) {
        StringBuilder names = new StringBuilder();
        // Same format as stored, so the two strings can be compared against one expected value.
        for (IdeaListSection section : home.currentListController().ideaList.getListState().sections.items) names.append(section.text).append(';');
        return names.toString();
    }

    static void touch(View root, int action, double xDp, double yDp) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are taken in dp and converted; the event is recycled after dispatch and must
        // not be used again.
        MotionEvent event = MotionEvent.obtain(now, now, action, Settings2.dpToPx(xDp), Settings2.dpToPx(yDp), 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses a section's header, drags it to (toX, toY) of the list view and lifts the finger. */
    static void dragSection(NewIdeaListViewFragment home, int index, double toX, double toY) throws InterruptedException {
        IdeaListGV list = home.currentListController().ideaList;
        IdeaListLayout layout = list.getLayoutResult();
        // index counts in the layout's identifier list, which includes the first, untitled
        // section, so index 2 is the third section.
        Rect2 section = layout.getSectionRectByName(layout.getSectionIdentifiers().get(index));
        // The section's top is moved into view position by subtracting the scroll offset, then 20
        // added to land inside the header: top 300 and offset 50 give y 270.
        double x = 100, y = section.getMinY() - list.getListState().getScrollOffset() + 20;
        View root = home.getActivity().getWindow().getDecorView();
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        // The finger rests before moving so the hold comes ahead of any movement.
        idle(200);
        // Eleven moves interpolate linearly, i = 0 at the start and i = 10 exactly on the target;
        // from y 270 to 10, i = 5 gives 270 + (10 - 270) * 5 / 10 = 140.
        for (int i = 0; i <= 10; i++) {
            touch(root, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
            idle(50);
        }
        touch(root, MotionEvent.ACTION_UP, toX, toY);
        HomeScreenTest.settle();
    }

    @Test
    public void sectionIsAddedRenamedMovedAndDeleted() throws InterruptedException {
        // Without this the add-section cell is missing, as freeVersionOffersNoSection shows.
        Registries.fullVersion();
        // What the home list sets once it has listed more than one section.
        Settings2.getPrefs().edit().putBoolean("section_addition_allowed", true).commit();
        NewIdeaListViewFragment home = HomeScreenTest.start();

        addSection(home, "Later");
        addSection(home, "Now");
        // Each added section goes in before the named ones but after the untitled first: "Later"
        // then "Now" gives ";Now;Later;".
        assertEquals(";Now;Later;", stored());
        assertEquals(";Now;Later;", shown(home));

        rename(home, "Later", "Soon");
        assertEquals(";Now;Soon;", stored());
        assertEquals(";Now;Soon;", shown(home));

        // Index 2 is "Soon" here; dropped 10 dp from the top it lands ahead of "Now".
        dragSection(home, 2, 100, 10);
        assertEquals(";Soon;Now;", stored());
        assertEquals(";Soon;Now;", shown(home));

        IdeaBasics list = home.currentListController().ideaList.getLayoutResult().getBasic();
        // The drop point is the list origin in the clip's local coordinates, 20 above it; dragging
        // index 2, now "Now", there brings up the choice checked below.
        GPoint hole = list.getClip().toLocal(list.getOrigin());
        dragSection(home, 2, hole.x, hole.y - 20);
        DialogFragment choice = (DialogFragment) home.getFragmentManager().findFragmentByTag("ModalChoiceNative");
        assertArrayEquals(new CharSequence[] {"Cancel", "Delete"}, shadowOf((AlertDialog) choice.getDialog()).getItems());
        // Item 1 is "Delete", which leaves only the untitled section and "Soon".
        shadowOf((AlertDialog) choice.getDialog()).clickOnItem(1);
        HomeScreenTest.settle();
        assertEquals(";Soon;", stored());
        assertEquals(";Soon;", shown(home));
    }

    @Test
    public void freeVersionOffersNoSection() throws InterruptedException {
        // The pref alone is not enough: without Registries.fullVersion the cell with tag 7 is
        // absent while the one with tag 6 is present.
        Settings2.getPrefs().edit().putBoolean("section_addition_allowed", true).commit();
        NewIdeaListViewFragment home = HomeScreenTest.start();
        home.pleaseOpenMainMenu();
        assertNull(home.getMSlideUpMenuPresenter().contentView.findViewWithTag(7));
        assertNotNull(home.getMSlideUpMenuPresenter().contentView.findViewWithTag(6));
    }

    /** The document tiles drawn in the window: title to top (px). */
    static Map<String, Integer> drawnTiles(View view, Map<String, Integer> tops) {
        // Tiles are keyed by title, so two tiles with the same text keep only the later one's top;
        // the top is the y of getLocationInWindow.
        if (view instanceof IdeaView) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            tops.put(((IdeaView) view).text, at[1]);
        }
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) drawnTiles(((ViewGroup) view).getChildAt(i), tops);
        return tops;
    }

    @Test
    public void scrollAndFlingMoveTheList() throws InterruptedException {
        NewIdeaListViewFragment home = HomeScreenTest.start();
        // The documents are created after start, so the sleep and settle below let them reach the
        // shown list.
        for (int i = 0; i < 8; i++) {
            Idea idea = new Idea(ContentType.TEXT);
            idea.text = "Doc" + i;
            PersistenceController.getInstance().createDocument(idea, "", doc -> { });
        }
        Thread.sleep(500);
        HomeScreenTest.settle();
        View root = home.getActivity().getWindow().getDecorView();
        Map<String, Integer> before = drawnTiles(root, new HashMap<>());
        // The tile with the smallest top, the highest one drawn.
        String top = Collections.min(before.entrySet(), Map.Entry.comparingByValue()).getKey();
        touch(root, MotionEvent.ACTION_DOWN, 150, 400);
        // Five moves of 30 dp each with 10 ms of looper time between them make 150 dp upward in
        // all, which is the scroll offset asserted below.
        for (int i = 1; i <= 5; i++) {
            idle(10);
            touch(root, MotionEvent.ACTION_MOVE, 150, 400 - 30 * i);
        }
        idle(10);
        IdeaListGV list = home.currentListController().ideaList;
        assertEquals(150.0, list.getListState().getScrollOffset(), 0.01); // as far as the finger moved
        // The tiles must have moved up by the same 150 dp in pixels, within one pixel.
        assertEquals(before.get(top) - Settings2.dpToPx(150), drawnTiles(root, new HashMap<>()).get(top), 1.0); // the tiles too
        // The finger lifts at 400 - 150 = 250, where the last move left it; a second of looper
        // time lets the fling run until the offset stops at its maximum.
        touch(root, MotionEvent.ACTION_UP, 150, 250);
        idle(1000);
        list = home.currentListController().ideaList;
        assertEquals(list.getLayoutResult().getScrollInfo().getMaxScrollOffset(), list.getListState().getScrollOffset(), 0.01);
        // get returns null if no tile reads "Welcome", and unboxing that into an int throws.
        int welcome = drawnTiles(root, new HashMap<>()).get("Welcome"); // the last document
        assertTrue(welcome > 0 && welcome < root.getHeight());
    }
}
