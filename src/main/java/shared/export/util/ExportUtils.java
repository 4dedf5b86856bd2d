/*
 * Builds each text export by walking the Idea tree depth-first into a StringBuilder, the root
 * first and then each child's subtree in children order. Text and notes pass through escape for
 * HTML and OPML and go in raw for the outline, and a null text becomes an empty string in all of
 * them. writeStringToFile saves any of these strings, and renderBitmap lays the tree out radially
 * and paints it into a new bitmap scaled to fit MAX_BITMAP_SIDE.
 */
package shared.export.util;

import app.layout.NodeTree;
import app.layout.RadialLayout;
import app.layout.TreeRenderer;
import app.model.Idea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes an idea tree as the share formats: an indented text outline, an HTML list, OPML (read
 * back by app.sharing.OpmlParser) and a PNG picture of the map.
 */
public class ExportUtils {

    /** Largest side of a rendered map picture, in pixels. */
    private static final int MAX_BITMAP_SIDE = 2048;
    /**
     * Blank space added on each side of the tree's bounds, in the same units, before the scale is
     * applied.
     */
    private static final int BITMAP_MARGIN = 40;

    /**
     * One line per idea, depth-first, indented with one tab per level; a note follows its idea,
     * indented one level deeper.
     */
    public static String toOutlineText(Idea idea, boolean includeNotes) {
        StringBuilder sb = new StringBuilder();
        appendOutline(sb, idea, 0, includeNotes);
        return sb.toString();
    }

    private static void appendOutline(StringBuilder sb, Idea idea, int level, boolean includeNotes) {
        indent(sb, level).append(textOf(idea)).append('\n');
        if (includeNotes && idea.hasNote()) {
            // String.split drops trailing empty pieces, so a note ending in a newline adds no
            // blank line. For root Trip with child Packing noted "socks\nshoes", the lines are
            // Trip, then Packing after one tab, then socks and shoes after two tabs each.
            for (String line : idea.getNote().split("\n")) {
                indent(sb, level + 1).append(line).append('\n');
            }
        }
        for (Idea child : idea.children) {
            appendOutline(sb, child, level + 1, includeNotes);
        }
    }

    private static StringBuilder indent(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) sb.append('\t');
        return sb;
    }

    /**
     * The root as a heading, its children as nested lists; notes as paragraphs under their idea.
     */
    public static String toHtmlDocument(Idea idea, boolean includeNotes) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(escape(textOf(idea)))
                .append("</title></head>\n<body>\n<h1>").append(escape(textOf(idea))).append("</h1>\n");
        appendHtmlNote(sb, idea, includeNotes);
        appendHtmlChildren(sb, idea, includeNotes);
        return sb.append("</body></html>\n").toString();
    }

    private static void appendHtmlChildren(StringBuilder sb, Idea idea, boolean includeNotes) {
        if (idea.children.isEmpty()) return;
        sb.append("<ul>\n");
        for (Idea child : idea.children) {
            sb.append("<li>").append(escape(textOf(child))).append('\n');
            appendHtmlNote(sb, child, includeNotes);
            appendHtmlChildren(sb, child, includeNotes);
            // The closing li comes after the nested list so each child's subtree stays inside its
            // own item.
            sb.append("</li>\n");
        }
        sb.append("</ul>\n");
    }

    private static void appendHtmlNote(StringBuilder sb, Idea idea, boolean includeNotes) {
        if (includeNotes && idea.hasNote()) {
            // escape has already turned each newline into &#10;, which is swapped for <br> so note
            // lines show as breaks. A literal &#10; typed in a note was escaped to &amp;#10; first
            // and is not swapped.
            sb.append("<p>").append(escape(idea.getNote()).replace("&#10;", "<br>")).append("</p>\n");
        }
    }

    /**
     * The root's text is the head title (its note a leading note outline); every other idea is an
     * outline with its note in the _note attribute.
     */
    public static String toOpmlDocument(Idea idea) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"2.0\">\n<head><title>")
                .append(escape(textOf(idea))).append("</title></head>\n<body>\n");
        if (idea.hasNote()) {
            // Newlines reach the attribute as &#10; because XML parsers turn a raw newline inside
            // an attribute into a space.
            sb.append("<outline type=\"note\" text=\"").append(escape(idea.getNote())).append("\"/>\n");
        }
        for (Idea child : idea.children) {
            appendOpmlOutline(sb, child);
        }
        return sb.append("</body>\n</opml>\n").toString();
    }

    private static void appendOpmlOutline(StringBuilder sb, Idea idea) {
        sb.append("<outline text=\"").append(escape(textOf(idea))).append('"');
        if (idea.hasNote()) {
            sb.append(" _note=\"").append(escape(idea.getNote())).append('"');
        }
        // A leaf closes itself; any other idea wraps its children's outlines.
        if (idea.children.isEmpty()) {
            sb.append("/>\n");
            return;
        }
        sb.append(">\n");
        for (Idea child : idea.children) {
            appendOpmlOutline(sb, child);
        }
        sb.append("</outline>\n");
    }

    public static void writeStringToFile(String text, File file) throws IOException {
        // UTF-8 matches the encoding declared in the HTML and OPML headers. An existing file is
        // overwritten, and try-with-resources closes the stream even when write throws.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    /**
     * Draws the idea's map as the PDF page does, at full size up to MAX_BITMAP_SIDE, on white
     * unless transparent.
     */
    public static Bitmap renderBitmap(Idea idea, boolean transparent) {
        NodeTree tree = new NodeTree(idea);
        new RadialLayout(tree);
        int dataWidth = tree.bounds.width() + 2 * BITMAP_MARGIN;
        int dataHeight = tree.bounds.height() + 2 * BITMAP_MARGIN;
        // The scale only shrinks: bounds of 4016 by 920 plus margins give 4096 by 1000, a scale of
        // 0.5 and a 2048 by 500 bitmap. When both sides with margins are 2048 or less, the scale
        // stays 1.
        float scale = Math.min(1f, (float) MAX_BITMAP_SIDE / Math.max(dataWidth, dataHeight));
        int width = Math.max(1, (int) (dataWidth * scale));
        // Each side is at least 1 pixel because Bitmap.createBitmap rejects a zero width or
        // height.
        int height = Math.max(1, (int) (dataHeight * scale));

        TreeRenderer renderer = new TreeRenderer(tree, width, height);
        renderer.centered = true;
        renderer.setTransform(scale, renderer.centerX, renderer.centerY);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so skipping the fill leaves the
        // background clear.
        if (!transparent) canvas.drawColor(Color.WHITE);
        renderer.drawTree(canvas);
        return bitmap;
    }

    private static String textOf(Idea idea) {
        return idea.getText() == null ? "" : idea.getText();
    }

    /**
     * Apostrophes are left unchanged, which the double-quoted attributes written here permit.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
