/*
 * Checks that an Idea tree keeps every member through a JSON write and read, and that copy gives
 * new identifiers while keeping links pointed inside the copy.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.JsonReader;
import android.util.JsonWriter;

import app.ui.Settings2;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IdeaTest {
    @Test
    public void jsonRoundTripKeepsEveryMember() throws Exception {
        // The application context is set before IconImageCollection.getInstance and the colour
        // lookup run.
        Settings2.context = RuntimeEnvironment.getApplication();
        IconImageCollection icons = IconImageCollection.getInstance();
        Idea root = new Idea(ContentType.URL);
        root.text = "Site";
        root.iconImage = icons.iconsByCategory.get(icons.categories.get(0)).get(0);
        root.note = "read later";
        root.url = "https://example.org";
        root.color = ColorTheme.getColor("red2");
        root.colorVariation = ColorVariation.VaryingColors;
        // A name of 40 hex characters with a .png ending, parsed into an ImageKey; only its
        // fullName is compared after the read.
        root.setImage(null, ImageKey.parse("0123456789ABCDEF0123456789ABCDEF01234567.png"));
        Idea link = new Idea(ContentType.LINK);
        // The link points at root by identifier, so after the read it must resolve to the read
        // root, not the original.
        link.linkTarget = root.identifier;
        root.addChild(link);
        StringWriter out = new StringWriter();
        root.writeTo(new JsonWriter(out));

        Idea read = Idea.readFrom(new JsonReader(new StringReader(out.toString())));
        assertEquals(root.identifier, read.identifier);
        assertEquals(ContentType.URL, read.type);
        assertEquals("Site", read.text);
        assertEquals("read later", read.note);
        assertEquals("https://example.org", read.url);
        // assertSame: the colour and the icon come back as the same shared instances, so reading
        // looks them up rather than building new objects.
        assertSame(root.color, read.color);
        assertEquals(ColorVariation.VaryingColors, read.colorVariation);
        assertSame(root.iconImage, read.iconImage);
        assertEquals(root.getImageKey().fullName, read.getImageKey().fullName);
        assertSame(read, read.children.get(0).resolveLink());
    }

    @Test
    public void copyWithNewIdsKeepsLinksInsideTheCopy() {
        Idea root = new Idea(ContentType.TEXT);
        Idea target = new Idea(ContentType.TEXT);
        Idea link = new Idea(ContentType.LINK);
        root.addChild(target);
        root.addChild(link);
        link.linkTarget = target.identifier;

        // copy renumbers the tree, and the link's target is remapped to the copied target instead
        // of the original one.
        Idea copy = root.copy();
        assertNotEquals(root.identifier, copy.identifier);
        assertSame(copy.children.get(0), copy.children.get(1).resolveLink());
        assertNull(copy.getParent());
        // duplicate(true) keeps the identifier, unlike copy.
        assertEquals(root.identifier, root.duplicate(true).identifier);
    }
}
