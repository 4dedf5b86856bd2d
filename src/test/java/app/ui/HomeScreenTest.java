/*
 * Shared helpers and tests for the home list that MainActivity shows. start builds the activity
 * and returns the list fragment; settle gives background queues real time while stepping the main
 * looper; rerender forces a fresh measure at a fixed size and returns the controller current
 * afterwards; tap sends a down and up pair through HomeDocumentsTest.touch. The other test classes
 * in the package reuse these helpers. The tests check that grid mode survives a rerender, that a
 * document added through the adder is listed and opens, and that the welcome row draws its labels.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brirolia.mindly.base.LetterSpacingTextView;
import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.animation.model.IdeaListGridModeChanged;
import app.editor.IdeaEditorView;
import app.persistence.DocumentSummary;
import app.idea.list.IdeaListController;
import app.observe.Registries;
import app.observe.RenderViewGroup;
import app.animation.model.TimingPeriod;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as MainActivity shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /**
     * Returns null, and not an exception, if no fragment carries the list's TAG, because
     * findFragmentByTag gives null and casting null succeeds.
     */
    static NewIdeaListViewFragment start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return (NewIdeaListViewFragment) activity.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);
    }

    /** Background queues run in real time, the main looper in steps. */
    static void settle() throws InterruptedException {
        // Twenty rounds give one second of real time and four seconds of looper time; each sleep
        // lets background work post its results before the looper runs them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    static IdeaListController rerender(NewIdeaListViewFragment fragment) {
        RenderViewGroup view = fragment.getIdeaListView().getRendered();
        // The view is flagged first so the measure below lays it out again;
        // gridModeOutlivesARerender relies on the controller read afterwards being a new one.
        view.setNeedsLayout(true);
        // EXACTLY specs pin the size at 1080 by 1920 px whatever the window's size is.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        return fragment.currentListController();
    }

    static void tap(NewIdeaListViewFragment fragment, Point at) {
        // Both events share one down time and the up comes 50 ms later, well short of a long
        // press.
        long down = SystemClock.uptimeMillis();
        HomeDocumentsTest.touch(fragment, down, down, MotionEvent.ACTION_DOWN, at);
        HomeDocumentsTest.touch(fragment, down, down + 50, MotionEvent.ACTION_UP, at);
    }

    @Test
    public void gridModeOutlivesARerender() throws InterruptedException {
        NewIdeaListViewFragment fragment = start();
        IdeaListController before = rerender(fragment);
        // A zero-length timing period means no animation time must pass before the progress can
        // stand at its end, 1.0.
        before.dispatch(new IdeaListGridModeChanged(true, new TimingPeriod(0.0, 0.0)));
        IdeaListController after = rerender(fragment);
        assertNotSame(before, after);
        // The new controller reads the progress from its component state, so 1.0 here means the
        // mode set on the old controller was carried across the rerender.
        assertEquals(1.0, after.ideaList.getComponentState().getActualGridModeProgress(), 0.0);
    }

    @Test
    public void addedDocumentIsEditedListedAndOpens() throws InterruptedException {
        NewIdeaListViewFragment fragment = start();
        int before = fragment.getMIdeaProxies().size();
        tap(fragment, new Point(46, 51)); // the adder, at the list's top left
        settle();
        IdeaEditorView editor = fragment.getMIdeaEditorView();
        editor.editedIdea.titleText = "added";
        // Called directly in place of the editor's own finishing step; the title set on editedIdea
        // is what the new document is listed under.
        fragment.onEditFinished(editor, editor.editedIdea, true);
        settle();
        assertEquals(before + 1, fragment.getMIdeaProxies().size());
        // The new document is found through the fileURL the editor's luggage holds, not by title.
        DocumentSummary added = fragment.findProxyByUrl(editor.luggage.getString("fileURL"));
        assertEquals("added", added.title);

        // HomeDocumentsTest.tile gives the point of the tile titled "added"; the screen it opens
        // is found by its fragment tag.
        tap(fragment, HomeDocumentsTest.tile(fragment, "added"));
        settle();
        SolarSystemViewFragment document = (SolarSystemViewFragment) fragment.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
        assertEquals("added", document.currentIdea.text);
    }

    /** The texts that the labels under a view draw, without the letter-spacing's no-break spaces. */
    static void drawnLabels(View view, List<String> texts) {
        // getLayout is null for a text view not laid out yet, so such views are skipped instead of
        // failing.
        if (view instanceof LetterSpacingTextView && ((LetterSpacingTextView) view).getLayout() != null) {
            texts.add(((LetterSpacingTextView) view).getLayout().getText().toString().replace("\u00A0", ""));
        }
        // The instanceof check sits in the loop condition, so a view without children ends the
        // loop at once; the walk is depth-first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) drawnLabels(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void welcomeRowDrawsItsLabels() throws InterruptedException {
        NewIdeaListViewFragment fragment = start();
        List<String> texts = new ArrayList<>();
        drawnLabels(fragment.getActivity().getWindow().getDecorView(), texts);
        // texts.toString is the failure message, listing every label that was found when "Last
        // Modified" is missing.
        assertTrue(texts.toString(), texts.contains("Last Modified"));
    }
}
