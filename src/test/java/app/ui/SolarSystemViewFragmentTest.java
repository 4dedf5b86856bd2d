/*
 * Exercises the document screen MainActivity shows for an IdeaDocument. idea builds a tree of text
 * ideas, open hands a document to showSolarSystem and returns the fragment by its tag, and settle
 * runs three seconds of main-looper time. Tests drive the fragment through direct calls, key
 * events, touches dispatched to the view or the window, the drag-and-drop dialog's actions and the
 * print adapter, then check both the idea tree and the SolarSystemView's state. settle, tapAt,
 * idea and open are also used by the home tests.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.view.View;

import com.brirolia.mindly.base.HelpViewActivity;
import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import app.observe.Registries;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.animation.DragDropDialog;
import app.editor.IconPickerScreen;
import app.editor.IconSelectorView;
import app.editor.IdeaEditorView;
import app.layout.MindmapFragmentTest;
import app.editor.ThemeSelection;
import app.model.ColorTheme;
import app.model.IconImage;
import app.model.IconImageCollection;
import app.model.ThemeColor;
import app.model.ContentType;
import app.model.Idea;
import app.persistence.IdeaDocument;

import static org.robolectric.Shadows.shadowOf;

/**
 * The document screen as MainActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SolarSystemViewFragmentTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /**
     * Children are named after their parent with an index and have no children themselves:
     * idea("root", 3) gives root.0, root.1 and root.2.
     */
    public static Idea idea(String text, int children) {
        Idea idea = new Idea(ContentType.TEXT);
        idea.text = text;
        // colorsByName is read only after ensureContent; on an empty map next() would throw
        // NoSuchElementException. Every idea gets the first colour in the map's iteration order.
        ColorTheme.ensureContent();
        idea.color = ColorTheme.colorsByName.values().iterator().next();
        for (int i = 0; i < children; i++) {
            idea.addChild(idea(text + "." + i, 0));
        }
        return idea;
    }

    public static SolarSystemViewFragment open(MainActivity activity, Idea root) {
        IdeaDocument document = new IdeaDocument();
        document.idea = root;
        // Every opened document gets this same fileUrl, which the drop tests pass back to
        // acceptIdea as the source document.
        document.fileUrl = "file:///test/doc.mndl";
        activity.showSolarSystem(document, root.identifier, false);
        settle();
        return (SolarSystemViewFragment) activity.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
    }

    public static void settle() {
        // Only main-looper time passes, three seconds of it; background queues get no real time,
        // unlike HomeScreenTest.settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void opensDrillsDownAndBackUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 3);
        root.children.get(1).addChild(idea("leaf", 0));
        SolarSystemViewFragment fragment = open(activity, root);
        assertNotNull(fragment);
        // One idea view per child of the shown idea: root has three.
        assertEquals(3, fragment.solarSystemView.mIdeaViews.size());

        fragment.drillDown(root.children.get(1).identifier);
        settle();
        assertSame(root.children.get(1), fragment.currentIdea);
        // root.1 has the single child "leaf", so one view after drilling in.
        assertEquals(1, fragment.solarSystemView.mIdeaViews.size());

        fragment.goHome();
        settle();
        assertSame(root, fragment.currentIdea);
        assertEquals(3, fragment.solarSystemView.mIdeaViews.size());
    }

    @Test
    public void sevenChildrenShowTheExtendedLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SolarSystemViewFragment fragment = open(activity, idea("root", 7));
        // OR-ing a size with EXACTLY gives the same spec as makeMeasureSpec for these sizes; with
        // seven children mExtended must be set.
        fragment.solarSystemView.measure(1080 | android.view.View.MeasureSpec.EXACTLY, 1920 | android.view.View.MeasureSpec.EXACTLY);
        settle();
        assertTrue(fragment.solarSystemView.mExtended);
    }

    @Test
    public void addsAndEditsAnIdea() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 2);
        SolarSystemViewFragment fragment = open(activity, root);

        // The added idea ends up at index 0, as the asserts below show, not beside the tapped
        // child.
        fragment.handleAdderTap(root.children.get(1).identifier, null);
        fragment.ideaEditorView.editedIdea.titleText = "added";
        fragment.onEditFinished(fragment.ideaEditorView, fragment.ideaEditorView.editedIdea, true);
        settle();
        assertEquals(3, root.children.size());
        assertEquals("added", root.children.get(0).text);
        assertEquals(3, fragment.solarSystemView.mIdeaViews.size());

        // After the insert, index 1 holds what was root.0.
        fragment.openIdea(root.children.get(1).identifier);
        fragment.ideaEditorView.editedIdea.titleText = "edited";
        fragment.onEditFinished(fragment.ideaEditorView, fragment.ideaEditorView.editedIdea, true);
        settle();
        assertEquals("edited", root.children.get(1).text);
        // mIdeaViews follows the children's order, so view 1 shows child 1.
        assertEquals("edited", fragment.solarSystemView.mIdeaViews.get(1).text);
    }

    @Test
    public void ctrlEnterClosesTheEditorAndAddsTheIdeaOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 2);
        SolarSystemViewFragment fragment = open(activity, root);

        fragment.handleAdderTap(root.children.get(1).identifier, null);
        fragment.ideaEditorView.editedIdea.titleText = "added";
        press(activity, KeyEvent.KEYCODE_ENTER, KeyEvent.META_CTRL_ON);
        // Three children proves ctrl+Enter both closed the editor and committed the idea exactly
        // once.
        assertEquals(3, root.children.size());
    }

    @Test
    public void dropOfAChildOnAnotherCopiesItInside() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 3);
        SolarSystemViewFragment fragment = open(activity, root);
        Idea dragged = root.children.get(2);

        // The first idea view is set as the focused drop target directly, without a drag.
        fragment.solarSystemView.mFocusedObject = fragment.solarSystemView.mIdeaViews.get(0);
        fragment.acceptIdea(fragment.ideaDocument.fileUrl, dragged, result -> { });
        settle();
        DragDropDialog dialog = (DragDropDialog) activity.getFragmentManager().findFragmentByTag("AcceptDragDialog");
        // This drop offers no move-inside action, only copy; copying keeps root's three children
        // and puts a copy of root.2 inside root.0.
        assertEquals(null, dialog.moveInsideAction);
        dialog.copyInsideAction.run();
        settle();
        assertEquals(3, root.children.size());
        assertEquals("root.2", root.children.get(0).children.get(0).text);
    }

    @Test
    public void ideaMovedInsideAChildShowsOnThatChild() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 2);
        Idea moved = idea("moved", 0);
        root.children.get(1).addChild(moved);
        SolarSystemViewFragment fragment = open(activity, root);

        fragment.solarSystemView.mFocusedObject = fragment.solarSystemView.mIdeaViews.get(0);
        fragment.acceptIdea(fragment.ideaDocument.fileUrl, moved, result -> { });
        settle();
        ((DragDropDialog) activity.getFragmentManager().findFragmentByTag("AcceptDragDialog")).moveInsideAction.run();
        settle();
        // assertSame: the same object is moved, not a copy of it.
        assertSame(moved, root.children.get(0).children.get(0));
        assertTrue(fragment.solarSystemView.mIdeaViews.get(0).hasChildren);
    }

    static void press(MainActivity activity, int keyCode, int meta) {
        // The constructor's arguments are down time, event time, action, key code, repeat count
        // and meta state; down and up carry the same meta so the shortcut is seen on both.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
        settle();
    }

    @Test
    public void keysRotateDrillEditAddAndOpenTheOtherScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 3);
        SolarSystemViewFragment fragment = open(activity, root);
        float angle = fragment.solarSystemView.mCurrentAngle;
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        assertNotEquals(angle, fragment.solarSystemView.mCurrentAngle, 0.01f);

        // Right drills into a child of root and left comes back to root.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        assertSame(root, fragment.currentIdea.getParent());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        assertSame(root, fragment.currentIdea);

        press(activity, KeyEvent.KEYCODE_ENTER, 0);
        assertEquals(root.identifier, fragment.ideaEditorView.luggage.getString("ideaIdentifier"));
        // Each editor is closed before the next key so the key reaches the document screen again.
        fragment.onEditFinished(fragment.ideaEditorView, fragment.ideaEditorView.editedIdea, false);
        press(activity, KeyEvent.KEYCODE_SPACE, 0);
        assertEquals("new", fragment.ideaEditorView.luggage.getString("action"));
        fragment.onEditFinished(fragment.ideaEditorView, fragment.ideaEditorView.editedIdea, false);

        shadowOf(activity).clearNextStartedActivities(); // the intro of a first start
        press(activity, KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON);
        assertEquals(HelpViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        press(activity, KeyEvent.KEYCODE_M, KeyEvent.META_CTRL_ON);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MindmapViewFragment"));
        // The mindmap is popped so ctrl+F is pressed on the document screen once more.
        activity.getFragmentManager().popBackStackImmediate();
        settle();
        press(activity, KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SearchViewFragment"));
    }

    @Test
    public void fingerDraggedAlongTheRingRotatesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SolarSystemView view = open(activity, idea("root", 3)).solarSystemView;
        Point centre = view.mCentralIdeaCenter;
        float angle = view.mCurrentAngle;
        // Points on the ring from 0.3 to 1.3 rad in steps of 0.1, 30 ms apart: step 5 sits at 0.8
        // rad. Step 0 is the down, step 10 the up, the rest moves.
        for (int step = 0; step <= 10; step++) {
            double a = 0.3 + step * 0.1;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 30, action,
                    centre.x + (float) (view.mRingRadius * Math.cos(a)), centre.y + (float) (view.mRingRadius * Math.sin(a)), 0));
        }
        settle();
        // With a delta, assertNotEquals fails if the angle moved by 0.5 or less.
        assertNotEquals(angle, view.mCurrentAngle, 0.5f);
    }

    /** A finger's tap at (x, y) of the view, through the window. */
    static void tapAt(View view, int x, int y) {
        int[] at = new int[2];
        // The view's own coordinates are moved into window coordinates, and the events go to the
        // root so the whole hierarchy routes them as a real touch would.
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        settle();
    }

    @Test
    public void editedNoteColourAndIconShowAfterReopening() throws InterruptedException {
        Idea root = idea("root", 2);
        SolarSystemViewFragment fragment = DocumentDragTest.openStored(DocumentDragTest.start(), root);
        MainActivity activity = (MainActivity) fragment.getActivity();
        // The edits below go into the editor's ThemeSelection, and only onEditFinished applies
        // them to the idea.
        fragment.openIdea(root.children.get(1).identifier);
        ThemeSelection edited = fragment.ideaEditorView.editedIdea;
        edited.noteText = "a note";
        // The first colour other than the selected one, so the check below proves a change; get()
        // throws if the theme holds a single colour.
        ThemeColor colour = ColorTheme.colorsByName.values().stream().filter(c -> c != edited.selectedColor).findFirst().get();
        edited.selectedColor = colour;
        // The ICON tab: the first category's row, then the first icon of its grid.
        IdeaEditorView.IdeaEditorContentView tabs = fragment.ideaEditorView.tabView;
        tabs.tabBar.tabs.get(2).button.notifyDelegate();
        settle();
        IconPickerScreen picker = (IconPickerScreen) tabs.currentPage;
        // Tapping the first row of the category list picks the category whose first icon is
        // expected below.
        tapAt(picker.iconGrid.listView.getChildAt(0), 20, 20);
        IconImage icon = IconImageCollection.getInstance().iconsByCategory.get(picker.categoryView.category).get(0);
        IconSelectorView grid = picker.categoryView.iconSelector;
        // Integer arithmetic: for a grid 640 px wide, 6 * 640 * 44 / 320 = 528, so x = (640 - 528)
        // / 2 = 56.
        tapAt(grid, (grid.getWidth() - 6 * grid.getWidth() * 44 / 320) / 2, Settings2.dpToPxScaled(33));
        assertEquals(icon, edited.iconImage);
        fragment.onEditFinished(fragment.ideaEditorView, edited, true);
        HomeScreenTest.settle();

        fragment.goHome();  // at the top: back to the document list
        HomeScreenTest.settle();
        ((NewIdeaListViewFragment) activity.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG)).onDrillDownTo(fragment.ideaDocument.fileUrl, false);
        HomeScreenTest.settle();
        SolarSystemViewFragment reopened = (SolarSystemViewFragment) activity.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
        // A different root object shows that the reopened document was loaded anew, so the checks
        // below test what was kept, not the objects edited.
        assertNotSame(root, reopened.currentIdea);
        Idea shown = reopened.currentIdea.children.get(1);
        assertEquals("a note", shown.note);
        assertEquals(colour.name, shown.color.name);
        assertEquals(icon.emojiName, shown.iconImage.emojiName);
        // The idea view must show the kept colour and icon too, not only the model.
        assertEquals(colour.name, reopened.solarSystemView.mIdeaViews.get(1).baseColor.name);
        assertEquals(icon.emojiName, reopened.solarSystemView.mIdeaViews.get(1).iconSet.emojiName);
    }

    @Test
    public void printFromTheMenuWritesAPdfOfTheMap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SolarSystemViewFragment fragment = open(activity, idea("root", 3));
        // the print system's side: it takes the adapter handed to PrintManager.print (under the host
        // the manager has no service, and its context is the application where a device gives the activity)
        PrintDocumentAdapter[] adapter = new PrintDocumentAdapter[1];
        // mContext and mService are replaced by reflection; the proxy answers every method of the
        // interface with null and keeps only print's adapter.
        PrintManager printManager = activity.getSystemService(PrintManager.class);
        ReflectionHelpers.setField(printManager, "mContext", activity);
        ReflectionHelpers.setField(printManager, "mService", Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) adapter[0] = ReflectionHelpers.getField(args[1], "mDocumentAdapter");
                    return null;
                }));
        fragment.openMenu();
        settle();
        MindmapFragmentTest.tap(((IdeaGridView) fragment.solarMenu.contentView).cells.get(2));   // Print

        // One-element arrays let the anonymous callbacks store results, since they can capture
        // only effectively final locals.
        PrintDocumentInfo[] layout = new PrintDocumentInfo[1];
        PageRange[][] written = new PageRange[1][];
        File file = File.createTempFile("print", ".pdf");
        // onStart, onLayout, onWrite, onFinish is the order the print system calls them in;
        // onLayout gets null old attributes and null extras, with A4 and no margins as the new
        // ones.
        adapter[0].onStart();
        adapter[0].onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { layout[0] = info; }
                }, null);
        // the adapter closes the descriptor's stream when written
        adapter[0].onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override public void onWriteFinished(PageRange[] pages) { written[0] = pages; }
                });
        adapter[0].onFinish();
        assertEquals(1, layout[0].getPageCount());
        // The written range must be exactly page 0, matching the single page the layout reported.
        assertArrayEquals(new PageRange[] {new PageRange(0, 0)}, written[0]);
        // ISO-8859-1 maps each byte to one char, so the binary PDF turns into a string whose
        // header and page count can be searched.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 1 "));
    }
}
