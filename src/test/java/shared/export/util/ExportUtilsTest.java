/*
 * Checks the export formats on a small tree built by idea(). It covers outline text with and
 * without notes, HTML escaping and nesting, OPML through a parse-and-compare round trip, and
 * bitmap rendering. The second test renders a single title with native graphics and compares the
 * horizontal centre of the drawn text with the centre of the opaque shape behind it.
 */
package shared.export.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.model.ContentType;
import app.model.Idea;
import app.sharing.OpmlParser;
import app.ui.Settings2;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExportUtilsTest {

    static Idea idea(String text, String note, Idea... children) {
        Idea idea = new Idea(ContentType.TEXT);
        idea.text = text;
        idea.note = note;
        for (Idea child : children) idea.addChild(child);
        return idea;
    }

    @Test
    public void fullVersionFormatsHoldTheTree() throws Exception {
        Settings2.initialize(RuntimeEnvironment.getApplication());
        // The tree is a root with note "why", a child Goals with a two-line note and a child
        // Write, and a second child Tasks with no note.
        Idea root = idea("Plans & <goals>", "why", idea("Goals", "Be\nkind", idea("Write", null)), idea("Tasks", null));

        // Each level adds one tab. A note follows its idea's text one level deeper, with one line
        // for each note line, and a null note adds no line. With false the notes are dropped
        // entirely.
        assertEquals("Plans & <goals>\n\twhy\n\tGoals\n\t\tBe\n\t\tkind\n\t\tWrite\n\tTasks\n", ExportUtils.toOutlineText(root, true));
        assertEquals("Plans & <goals>\n\tGoals\n\t\tWrite\n\tTasks\n", ExportUtils.toOutlineText(root, false));
        // The characters &, < and > in the text are escaped, the root becomes h1, and a newline in
        // a note becomes <br>.
        assertTrue(ExportUtils.toHtmlDocument(root, true).contains("<h1>Plans &amp; &lt;goals&gt;</h1>\n<p>why</p>\n<ul>\n<li>Goals\n<p>Be<br>kind</p>\n<ul>\n<li>Write\n</li>"));

        Idea read = new OpmlParser().parse(new ByteArrayInputStream(ExportUtils.toOpmlDocument(root).getBytes(StandardCharsets.UTF_8)));
        // Comparing outlines with notes shows that texts, notes and order survive writing OPML and
        // parsing it back.
        assertEquals(ExportUtils.toOutlineText(root, true), ExportUtils.toOutlineText(read, true));

        Bitmap picture = ExportUtils.renderBitmap(root, true);
        assertTrue(picture.getWidth() > 1 && picture.getHeight() > 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureCentresTheTitleOnItsPlanet() {
        Settings2.initialize(RuntimeEnvironment.getApplication());
        Bitmap picture = ExportUtils.renderBitmap(idea("Wide title", null), true);
        int planetLeft = picture.getWidth(), planetRight = 0, inkLeft = picture.getWidth(), inkRight = 0;
        for (int y = 0; y < picture.getHeight(); y++) for (int x = 0; x < picture.getWidth(); x++) {
            int pixel = picture.getPixel(x, y);
            // Opaque pixels mark the planet's horizontal extent. Opaque pixels with red and blue
            // above 240 are taken as the title's ink, and they count toward the planet's extent as
            // well.
            if (Color.alpha(pixel) == 255) { planetLeft = Math.min(planetLeft, x); planetRight = Math.max(planetRight, x); }
            if (Color.alpha(pixel) == 255 && Color.red(pixel) > 240 && Color.blue(pixel) > 240) { inkLeft = Math.min(inkLeft, x); inkRight = Math.max(inkRight, x); }
        }
        // When no ink is found, inkLeft stays at the width and inkRight at 0, so this check fails
        // first.
        assertTrue(inkRight > inkLeft);
        // The sums of the edges are compared, so the two midpoints may differ by up to 2 px. For
        // example, a planet spanning 100 to 300 and ink spanning 150 to 250 both sum to 400.
        assertEquals(planetLeft + planetRight, inkLeft + inkRight, 4);
    }
}
