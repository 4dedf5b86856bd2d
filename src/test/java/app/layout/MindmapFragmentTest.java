package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import app.observe.Registries;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.model.ColorTheme;
import app.model.ContentType;
import app.model.Idea;
import app.persistence.IdeaDocument;
import app.ui.SolarSystemViewFragment;

/**
 * The mind map opened from the document screen: nodes around the centre, a tap drills there.
 */
@RunWith(RobolectricTestRunner.class)
public class MindmapFragmentTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    static Idea idea(String text, int children) {
        Idea idea = new Idea(ContentType.TEXT);
        idea.text = text;
        ColorTheme.ensureContent();
        idea.color = ColorTheme.colorsByName.values().iterator().next();
        for (int i = 0; i < children; i++) {
            idea.addChild(idea(text + "." + i, 0));
        }
        return idea;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void laysOutAroundTheCentreAndATapDrillsTheDocumentScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idea root = idea("root", 3);
        root.children.get(2).addChild(idea("leaf", 2));
        IdeaDocument document = new IdeaDocument();
        document.idea = root;
        document.fileUrl = "file:///test/doc.mndl";
        activity.showSolarSystem(document, root.identifier, false);
        settle();
        SolarSystemViewFragment solar = (SolarSystemViewFragment) activity.getFragmentManager().findFragmentByTag("SolarSystemViewFragment");
        solar.openMindmap();
        settle();
        MindmapFragment mindmap = (MindmapFragment) activity.getFragmentManager().findFragmentByTag("MindmapViewFragment");

        NodeTree tree = new NodeTree(root);
        new RadialLayout(tree);
        TreeNode first = tree.root.getChild(0);
        TreeNode second = tree.root.getChild(1);
        assertTrue(first.radius > 0);
        assertNotEquals(first.angle, second.angle, 0.01);

        Idea target = root.children.get(2).children.get(0);
        TreeNode tapped = new TreeNode(target, null);
        mindmap.onNodeTapped(tapped);
        settle();
        assertSame(target, solar.currentIdea);
        assertEquals(2, solar.solarSystemView.mIdeaViews.size());
    }
}
