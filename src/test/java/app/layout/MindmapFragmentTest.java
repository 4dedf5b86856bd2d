/*
 * Opens the mind map from the document screen's menu and checks its layout, the tap that drills
 * the document screen to a node, and the drag, pinch, double-tap and close gestures. Touches are
 * built as real MotionEvents and dispatched to the graph view. The looper moves 50 ms after each
 * one so timed gestures see time pass. Tree building, opening and settling come from
 * SolarSystemViewFragmentTest's helpers.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.ui.SolarSystemViewFragmentTest.idea;
import static app.ui.SolarSystemViewFragmentTest.open;
import static app.ui.SolarSystemViewFragmentTest.settle;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import app.observe.Registries;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.model.Idea;
import app.ui.IdeaGridView;
import app.ui.SolarSystemViewFragment;

import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.mindmap.TouchableGraphView;

/**
 * The mind map opened from the document screen: nodes around the centre, a tap drills there.
 */
@RunWith(RobolectricTestRunner.class)
public class MindmapFragmentTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /** The mind map as the document screen's menu opens it. */
    static MindmapFragment openMindmap(MainActivity activity, SolarSystemViewFragment solar) {
        solar.openMenu();
        settle();
        tap(((IdeaGridView) solar.solarMenu.contentView).cells.get(1));   // Mindmap
        return (MindmapFragment) activity.getFragmentManager().findFragmentByTag("MindmapViewFragment");
    }

    @Test
    public void laysOutAroundTheCentreAndATapDrillsTheDocumentScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 3);
        root.children.get(2).addChild(idea("leaf", 2));
        SolarSystemViewFragment solar = open(activity, root);
        TouchableGraphView graph = (TouchableGraphView) openMindmap(activity, solar).container.graphView;

        NodeTree tree = graph.tree;
        assertSame(root, tree.root.idea);
        TreeNode first = tree.root.getChild(0);
        TreeNode second = tree.root.getChild(1);
        // The children get a positive radius and distinct angles, so they sit on a circle around
        // the centre rather than on it.
        assertTrue(first.radius > 0);
        assertNotEquals(first.angle, second.angle, 0.01);

        TreeNode leaf = tree.root.getChild(2).getChild(0);
        // The leaf's screen point comes from the renderer, so the tap lands on it whatever the
        // layout.
        float x = graph.renderer.getScreenX(leaf);
        float y = graph.renderer.getScreenY(leaf);
        // An x2 of -1 makes a one-finger down and up, a plain tap.
        touch(graph, MotionEvent.ACTION_DOWN, x, -1, y);
        touch(graph, MotionEvent.ACTION_UP, x, -1, y);
        settle();
        // The tap moves the document screen's current idea to the tapped node; the test then
        // expects two idea views there.
        assertSame(root.children.get(2).children.get(0), solar.currentIdea);
        assertEquals(2, solar.solarSystemView.mIdeaViews.size());
    }

    public static void tap(CustomButton button) {
        // Down and up at (1, 1) with both times 0, handed straight to the button's handler rather
        // than dispatched through the view tree.
        button.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** One or two fingers, at (x, y) and (x2, y), then 50 ms pass. */
    static void touch(View view, int action, float x, float x2, float y) {
        long now = SystemClock.uptimeMillis();
        // A negative x2 means one pointer; any other value adds a second finger at (x2, y).
        int count = x2 < 0 ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x : x2;
            coords[i].y = y;
        }
        // Pointer ids 0 and 1 match their indices, which the pointer-down and pointer-up events
        // with index 1 rely on.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void menuOpensItDragPinchAndDoubleTapMoveTheViewAndCloseReturns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 6);
        for (Idea child : root.children) child.addChild(idea("leaf", 4));
        SolarSystemViewFragment solar = open(activity, root);
        MindmapFragment mindmap = openMindmap(activity, solar);
        TouchableGraphView graph = (TouchableGraphView) mindmap.container.graphView;
        float fit = graph.getZoomScale();
        float x = graph.getXDataCenter();
        float y = graph.getYDataCenter();
        assertTrue(fit < 1);   // the whole tree fits the view

        touch(graph, MotionEvent.ACTION_DOWN, 200, -1, 300);   // drag left and up: the content follows
        touch(graph, MotionEvent.ACTION_MOVE, 100, -1, 250);
        // Screen pixels divided by zoom give data units: moving the finger 100 px left and 50 px
        // up moves the data centre by +100/fit and +50/fit, for example +200 and +100 at a fit of
        // 0.5.
        assertEquals(x + 100 / fit, graph.getXDataCenter(), 0.5);
        assertEquals(y + 50 / fit, graph.getYDataCenter(), 0.5);
        touch(graph, MotionEvent.ACTION_UP, 100, -1, 250);
        settle();

        touch(graph, MotionEvent.ACTION_DOWN, 40, -1, 200);   // pinch open
        // Pointer index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT, so this is
        // the second finger coming down at x 280.
        touch(graph, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 280, 200);
        // Each step widens the fingers by 20 px, from 240 px apart to 320 px after four steps, a
        // 4/3 spread that must lift the zoom past 1.1 times fit.
        for (int i = 1; i <= 4; i++) touch(graph, MotionEvent.ACTION_MOVE, 40 - 10 * i, 280 + 10 * i, 200);
        touch(graph, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 320, 200);
        touch(graph, MotionEvent.ACTION_UP, 0, -1, 200);
        float pinched = graph.getZoomScale();
        assertTrue(pinched > fit * 1.1);
        settle();

        // Two taps at the same point, with 50 ms of looper time after each event.
        for (int i = 0; i < 2; i++) {   // double tap: back to scale 1
            touch(graph, MotionEvent.ACTION_DOWN, 5, -1, 5);
            touch(graph, MotionEvent.ACTION_UP, 5, -1, 5);
        }
        settle();
        assertEquals(1, graph.getZoomScale(), 0.001);

        // Closing removes the fragment by its tag and leaves the document screen showing.
        tap(mindmap.container.titleBar.closeButton);
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("MindmapViewFragment"));
        assertTrue(solar.isVisible());
    }
}
