/*
 * Exercises search in two places. From the home menu it lists matching documents; from an open
 * document's menu it shows only that document's map. Each test clears the singletons, starts
 * MainActivity, writes documents through the persistence controller, and settles between steps. A
 * match is recognized by isNodeHighlighted returning false while the rest of the map is dimmed,
 * and tapping a node hands over to the solar system screen at that idea. The free version is
 * checked to offer no search entry.
 */
package com.brirolia.mindly.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.common.EventBus;
import app.common.ThreadQueue;
import app.layout.TreeNode;
import app.model.ColorTheme;
import app.model.ContentType;
import app.model.Idea;
import app.observe.Registries;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;
import app.ui.NewIdeaListViewFragment;
import app.ui.SolarSystemViewFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Search over all documents, as MainActivity opens it from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchViewFragmentTest {

    @Before
    public void freshStorage() {  // the controller and screens of earlier tests hold their files and events
        PersistenceController.instance = null;
        ThreadQueue.fileQueueInstance = null;
        EventBus.instance = null;
    }

    @After
    public void reset() {
        // This undoes fullVersion, so the free-version test sees the default.
        Registries.reset();
    }

    /** Background queues run in real time, the main looper in steps. */
    static void settle() throws InterruptedException {
        // Twenty rounds sleep one second in all while moving the main looper four seconds ahead in
        // 200 ms steps.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    static Idea idea(String text, String note, Idea... children) {
        Idea idea = new Idea(ContentType.TEXT);
        idea.text = text;
        idea.note = note;
        // The theme's colours are filled before the first one is taken, so every idea gets a
        // colour. Children are added in order, which later tests rely on when calling getChild.
        ColorTheme.ensureContent();
        idea.color = ColorTheme.colorsByName.values().iterator().next();
        for (Idea child : children) idea.addChild(child);
        return idea;
    }

    static String create(Idea root) throws InterruptedException {
        String[] url = new String[1];
        PersistenceController controller = PersistenceController.getInstance();
        // The document goes into the first section of the complete list. The URL is set by the
        // callback once the background save ends, and stays null if that outlasts settle.
        controller.createDocument(root, controller.getCompleteProxyList().get(0).sectionPath, doc -> url[0] = doc.fileUrl);
        settle();
        return url[0];
    }

    @Test
    public void fullVersionSearchListsBothDocumentsMarksIdeasAndOpensOne() throws Exception {
        // Search is offered only in the full version, as the last test shows.
        Registries.fullVersion();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Idea pie = idea("Zucchini pie", null);
        String garden = create(idea("Garden", null, pie, idea("Roses", null)));
        // Matching ignores case and looks at notes as well as text. "zucchini" finds "Zucchini
        // pie" in Garden and the note "buy ZUCCHINI" in Shopping, but nothing in Holidays.
        String shopping = create(idea("Shopping", null, idea("Market", "buy ZUCCHINI")));
        String other = create(idea("Holidays", null));

        NewIdeaListViewFragment home = (NewIdeaListViewFragment) activity.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);
        home.pleaseOpenMainMenu();
        settle();
        // The header button of the slide-up menu opens the search fragment.
        tap((CustomButton) home.getMSlideUpMenuPresenter().headerView);
        SearchViewFragment fragment = (SearchViewFragment) activity.getFragmentManager().findFragmentByTag("SearchViewFragment");
        // Typing into the field starts the search; the list is read only after settle.
        fragment.searchField.searchField.setText("zucchini");
        settle();
        ArrayList<String> listed = new ArrayList<>();
        // The listed entries are document summaries, compared by file URL.
        for (Object summary : fragment.listView.ideas) listed.add(((DocumentSummary) summary).fileUrl);
        assertTrue(listed.contains(garden));
        assertTrue(listed.contains(shopping));
        assertFalse(listed.contains(other));
        assertTrue(fragment.listView.itemsByKey.containsKey(garden));   // shown without a scroll

        fragment.openIdea(garden, false);
        settle();
        TreeNode root = fragment.graphView.tree.root;
        TreeNode pieNode = null;
        // The match is found by identifier, which survives saving, rather than by position.
        // pieNode stays null if no child carries it.
        for (TreeNode child : root.children) if (child.idea.identifier.equals(pie.identifier)) pieNode = child;
        assertFalse(fragment.isNodeHighlighted(pieNode));   // a match keeps its colour
        assertTrue(fragment.isNodeHighlighted(root));       // the rest is dimmed

        // Tapping a node in the search map switches to the solar system screen for that document.
        // A further settle lets it move to the tapped idea.
        fragment.onNodeTapped(pieNode);
        settle();
        SolarSystemViewFragment solar = (SolarSystemViewFragment) activity.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
        assertNotNull(solar);
        assertEquals(garden, solar.ideaDocument.fileUrl);
        settle();
        // The current idea's text is the failure message, so a wrong result shows which idea was
        // opened.
        assertEquals(solar.currentIdea.text, pie.identifier, solar.currentIdea.identifier);
    }

    static void tap(CustomButton button) throws InterruptedException {
        // A down and an up at the same point and time are enough for the button to count a tap.
        button.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    @Test
    public void documentScreenSearchMarksItsIdeasAndATapOpensTheMatch() throws Exception {
        Registries.fullVersion();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Idea pie = idea("Zucchini pie", null);
        String garden = create(idea("Garden", null, idea("Roses", null), pie));
        IdeaDocument[] document = new IdeaDocument[1];
        PersistenceController.getInstance().fetchDocument(garden, doc -> document[0] = doc);
        settle();
        // The document is opened at its root, so the solar menu is the one in use.
        activity.showSolarSystem(document[0], document[0].idea.identifier, false);
        settle();
        SolarSystemViewFragment solar = (SolarSystemViewFragment) activity.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
        solar.openMenu();
        settle();
        tap((CustomButton) solar.solarMenu.headerView);
        SearchViewFragment fragment = (SearchViewFragment) activity.getFragmentManager().findFragmentByTag("SearchViewFragment");
        // Opened from a document, search binds to that document.
        assertEquals(garden, fragment.currentDocument.fileUrl);   // the map of this document, no list
        assertNull(fragment.listView);
        fragment.searchField.searchField.setText("zucchini");
        settle();
        // pie was added second, so it is child 1 and Roses is child 0.
        TreeNode pieNode = fragment.graphView.tree.root.getChild(1);
        assertFalse(fragment.isNodeHighlighted(pieNode));
        assertTrue(fragment.isNodeHighlighted(fragment.graphView.tree.root.getChild(0)));

        // The renderer gives the node's position on screen, so the touch lands where the node is
        // drawn. A down and an up 50 ms apart at one point make a tap.
        float x = fragment.graphView.renderer.getScreenX(pieNode);
        float y = fragment.graphView.renderer.getScreenY(pieNode);
        long now = SystemClock.uptimeMillis();
        fragment.graphView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        fragment.graphView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        solar = (SolarSystemViewFragment) activity.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
        assertEquals(pie.identifier, solar.currentIdea.identifier);
    }

    @Test
    public void unmatchedSearchListsNothing() throws Exception {
        Registries.fullVersion();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // A null argument opens search with the document list, as from home.
        activity.showSearch(null);
        settle();
        SearchViewFragment fragment = (SearchViewFragment) activity.getFragmentManager().findFragmentByTag("SearchViewFragment");
        fragment.searchField.searchField.setText("qwertyuiop");
        settle();
        assertEquals(0, fragment.listView.ideas.size());
    }

    @Test
    public void freeVersionOffersNoSearchInTheMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        NewIdeaListViewFragment home = (NewIdeaListViewFragment) activity.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);
        home.pleaseOpenMainMenu();
        // Without fullVersion the menu has no header, so there is no button to open search.
        assertNull(home.getMSlideUpMenuPresenter().headerView);
    }
}
