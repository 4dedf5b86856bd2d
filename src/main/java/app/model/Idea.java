/*
 * Models a document as a tree of Idea nodes. Each node holds its children in order and a parent
 * pointer, which insertChild and removeFromParent keep in step. Lookups walk the tree by
 * identifier, ignoring case, and a link is resolved by searching from the root of whatever tree it
 * is attached to. copy builds a detached deep copy, optionally with fresh identifiers and with
 * links rewired to them. writeTo and readFrom turn a subtree into nested JSON objects and back.
 * Many accessors are plain aliases that return the same field.
 */
package app.model;

import app.common.Logger2;

import android.graphics.Bitmap;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

/**
 * One node of a document's tree. A LINK idea stands for the idea whose identifier is linkTarget,
 * found in the same document. Its JSON keys are those of the index summary (identifier, text,
 * color as a ThemeColor name, iconImage, image as the ImageKey's name) plus note, url, linkTarget,
 * type, colorVariation and children. The bitmap is not written: only its ImageKey is.
 */
public class Idea {
    /**
     * Starts as an upper-case random UUID. Lookups compare ignoring case, so an identifier read
     * back in lower case still matches.
     */
    public String identifier;
    public ContentType type;
    public String text = "";
    public String note;
    public String url;
    public String linkTarget;
    public ThemeColor color;
    public ColorVariation colorVariation = ColorVariation.SameColor;
    public IconImage iconImage;
    /**
     * Change it through insertChild, addChild and removeFromParent, which also set or clear
     * parent. A child added to the list directly is left with no parent.
     */
    public ArrayList<Idea> children = new ArrayList<Idea>();
    private Idea parent;
    private ImageKey imageKey;
    /**
     * Never written to JSON. A copy gets this same Bitmap object assigned, not new pixels.
     */
    private Bitmap bitmap;

    public interface Visitor {
        /** Returns false to stop the walk. */
        boolean onIdea(Idea idea, int level);
    }

    public Idea(ContentType type) {
        this.type = type;
        this.identifier = UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * The seed of a new child at the given index: it takes the parent's colour, or with varying
     * colours the theme colour for its position.
     */
    public static Idea createNewIdea(Idea parent, int index) {
        Idea idea = new Idea(ContentType.TEXT);
        idea.color = parent.color;
        // Example: a parent with VaryingColors whose theme has 5 colours gives the child at index
        // 7 the theme colour at 7 % 5 = 2. With SameColor, or with no parent colour, the child
        // simply takes parent.color, which may be null.
        if (parent.color != null && parent.colorVariation == ColorVariation.VaryingColors) {
            idea.color = parent.color.theme.getColorAt(index % parent.color.theme.getColorCount());
        }
        return idea;
    }

    /** A link stands for its target, so its text is the target's (its own once the target is gone). */
    public String getText() {
        // resolveLink searches from getRoot(), so a link resolves only while its target sits in
        // the same attached tree. A null or unknown linkTarget gives null, and the link falls back
        // to its own text. A target that is itself a link is followed on through getText.
        Idea target = isLink() ? resolveLink() : null;
        return target != null ? target.getText() : text;
    }
    public String getTitle() { return text; }
    public String getLabel() { return text; }
    public String getNote() { return note; }
    public boolean hasNote() { return note != null && !note.isEmpty(); }
    public boolean hasIcon() { return hasNote(); }
    public boolean hasIndicator() { return hasNote(); }
    public boolean isLocked() { return hasNote(); }
    public String getUrl() { return url; }
    public String getPreview() { return url; }
    public String getSubtitle() { return url; }
    public boolean isHighlighted() { return url != null; }

    public ThemeColor getColor() { return color; }
    public ThemeColor getBaseColor() { return color; }
    public ThemeColor getThemeColor() { return color; }
    public ColorVariation getColorVariation() { return colorVariation; }
    /** Whether the idea chose its own children's colouring, which a parent's recolouring keeps. */
    public boolean isRecolored() { return colorVariation != ColorVariation.SameColor; }
    /** Whether children cycle through the theme of this idea's colour. */
    public boolean hasStyle() { return color != null && colorVariation == ColorVariation.VaryingColors; }

    public IconImage getIconImage() { return iconImage; }
    public IconImage getIconSet() { return iconImage; }
    public IconImage getIcon() { return iconImage; }

    public ImageKey getImage() { return imageKey; }
    public ImageKey getImageKey() { return imageKey; }
    public Bitmap getBitmap() { return bitmap; }
    public Bitmap getThumbnail() { return bitmap; }
    public boolean hasBitmap() { return bitmap != null; }
    public void setImage(Bitmap bitmap, ImageKey key) { this.bitmap = bitmap; this.imageKey = key; }
    public void attachImage(Bitmap bitmap, ImageKey key) { setImage(bitmap, key); }

    public boolean isLink() { return type == ContentType.LINK; }
    public boolean isLinked() { return isLink(); }
    public boolean isReference() { return isLink(); }
    public boolean isProxy() { return isLink(); }
    public boolean isPinned() { return isLink(); }
    /** A link's subtree is its target's, shown where the target stands. */
    public boolean isHidden() { return isLink(); }
    /** The target of a link, or null when it is gone from the document. */
    public Idea resolveLink() { return getRoot().findDescendant(linkTarget); }
    public Idea getLinkIdeaRef() { return resolveLink(); }
    public Idea resolve() { return resolveLink(); }
    public Idea getTarget() { return resolveLink(); }

    /** The number of rings shown around a planet: its child count. */
    public int getLevel() { return children.size(); }

    public Idea getParent() { return parent; }
    public boolean hasParent() { return parent != null; }
    public boolean hasChildren() { return !children.isEmpty(); }
    /**
     * Climbs parent pointers recursively, so a detached idea is its own root.
     */
    public Idea root() { return parent == null ? this : parent.root(); }
    public Idea getRoot() { return root(); }

    public void addChild(Idea child) { insertChild(child, children.size()); }

    public void insertChild(Idea child, int index) {
        // Nothing here takes the child from an earlier parent, so callers call removeFromParent
        // first or the child sits in two lists. index must lie within 0..children.size(), as
        // ArrayList.add requires.
        child.parent = this;
        children.add(index, child);
    }

    public void removeFromParent() {
        // Idea defines no equals of its own, so remove matches this exact object.
        if (parent != null) parent.children.remove(this);
        parent = null;
    }
    public void detach() { removeFromParent(); }
    /** A docked idea stays where it stands in its document: a move out of the dock takes it from its parent there. */
    public void prepareForDocking() { }

    public boolean hasChild(String identifier) { return findChild(identifier) != null; }

    /** A direct child, by identifier ignoring case. */
    public Idea findChild(String identifier) {
        for (Idea child : children) {
            // A null identifier matches nothing, since equalsIgnoreCase(null) is false. The first
            // match in list order wins.
            if (child.identifier.equalsIgnoreCase(identifier)) return child;
        }
        return null;
    }

    /** This idea or one below it, by identifier ignoring case; depth first. */
    public Idea findDescendant(String identifier) {
        // This idea is checked before its children, so with repeated identifiers the first one in
        // depth-first order is returned.
        if (this.identifier.equalsIgnoreCase(identifier)) return this;
        for (Idea child : children) {
            Idea found = child.findDescendant(identifier);
            if (found != null) return found;
        }
        return null;
    }
    public Idea findById(String identifier) { return findDescendant(identifier); }
    public Idea findByIdentifier(String identifier) { return findDescendant(identifier); }
    public Idea findIdeaWithIdentifier(String identifier) { return findDescendant(identifier); }

    /** Visits this idea at level, then its children depth first; false from the visitor stops. */
    public boolean walk(Visitor visitor, int level) {
        // Pre-order: the visitor sees a parent before its children, with level one higher per step
        // down. A false anywhere ends the whole walk, not just that branch.
        if (!visitor.onIdea(this, level)) return false;
        for (Idea child : children) {
            if (!child.walk(visitor, level + 1)) return false;
        }
        return true;
    }

    /** The ideas below this one, itself not counted. */
    public int getElementCount() {
        // Example: a root with two children, one of which has three children of its own, counts 2
        // + 3 = 5.
        int count = children.size();
        for (Idea child : children) count += child.getElementCount();
        return count;
    }
    public int elementCount() { return getElementCount(); }
    public int getNodeCount() { return getElementCount(); }

    /**
     * A deep copy with no parent. With newIds each idea gets a fresh identifier, recorded in ids
     * (old to new), and links inside the copy follow their targets' new identifiers.
     */
    public Idea copy(HashMap<String, String> ids, boolean newIds) {
        // A second pass is needed because a link may point at an idea that is copied after it, and
        // ids must hold every old-to-new pair before any linkTarget is rewritten. Example: copying
        // A (id a) whose child L links to a gives A' with a fresh id a2, and L' with linkTarget
        // a2. A link whose target lies outside the copied subtree keeps its old identifier.
        Idea copy = copyTree(ids, newIds);
        if (newIds) {
            copy.walk(new Visitor() {
                @Override
                public boolean onIdea(Idea idea, int level) {
                    if (idea.linkTarget != null && ids.containsKey(idea.linkTarget)) idea.linkTarget = ids.get(idea.linkTarget);
                    return true;
                }
            }, 0);
        }
        return copy;
    }

    private Idea copyTree(HashMap<String, String> ids, boolean newIds) {
        Idea copy = new Idea(type);
        // The new Idea already drew a fresh UUID in its constructor. With newIds that UUID is kept
        // and recorded; otherwise it is replaced by the original identifier.
        if (newIds) ids.put(identifier, copy.identifier);
        else copy.identifier = identifier;
        copy.text = text;
        copy.note = note;
        copy.url = url;
        copy.linkTarget = linkTarget;
        copy.color = color;
        copy.colorVariation = colorVariation;
        copy.iconImage = iconImage;
        copy.imageKey = imageKey;
        // iconImage, imageKey and bitmap are assigned as the same objects, not rebuilt.
        copy.bitmap = bitmap;
        // addChild sets each copied child's parent, so the copy is a linked tree in which only the
        // root has no parent.
        for (Idea child : children) copy.addChild(child.copyTree(ids, newIds));
        return copy;
    }

    /** A copy with fresh identifiers, for a new document or a second place in this one. */
    public Idea copy() { return copy(new HashMap<String, String>(), true); }
    public Idea deepCopy() { return copy(); }
    /** Within the same document a copy needs fresh identifiers; elsewhere it keeps them. */
    public Idea copy(boolean sameDocument) { return copy(new HashMap<String, String>(), sameDocument); }
    /**
     * The flag is inverted: duplicate(false) gives fresh identifiers and duplicate(true) keeps
     * them.
     */
    public Idea duplicate(boolean keepIds) { return copy(new HashMap<String, String>(), !keepIds); }

    /**
     * identifier, type, text, colorVariation and children are always written, children as a
     * possibly empty array. note, url, linkTarget, color, iconImage and image are written only
     * when set. Children go out recursively in list order, which readFrom restores.
     */
    public void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("identifier").value(identifier);
        writer.name("type").value(type.label);
        writer.name("text").value(text);
        if (note != null) writer.name("note").value(note);
        if (url != null) writer.name("url").value(url);
        if (linkTarget != null) writer.name("linkTarget").value(linkTarget);
        if (color != null) writer.name("color").value(color.name);
        writer.name("colorVariation").value(colorVariation.value);
        if (iconImage != null) {
            writer.name("iconImage");
            iconImage.writeTo(writer);
        }
        if (imageKey != null) writer.name("image").value(imageKey.fullName);
        writer.name("children").beginArray();
        for (Idea child : children) child.writeTo(writer);
        writer.endArray();
        writer.endObject();
    }

    /** Keys match ignoring case; unknown keys, "@class" and null values are skipped. */
    public static Idea readFrom(JsonReader reader) throws IOException, JSONException {
        // Starts from a TEXT idea with a fresh identifier, so fields missing from the JSON keep
        // those defaults. With no identifier key the idea gets a new random one, and an unknown
        // type label leaves TEXT.
        Idea idea = new Idea(ContentType.TEXT);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Checked before any key, so a null value is consumed here and never reaches
            // nextString, which throws on a null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (name.equalsIgnoreCase("identifier")) {
                idea.identifier = reader.nextString();
            } else if (name.equalsIgnoreCase("type")) {
                String label = reader.nextString();
                for (ContentType type : ContentType.values()) {
                    if (type.label.equalsIgnoreCase(label)) idea.type = type;
                }
            } else if (name.equalsIgnoreCase("text")) {
                idea.text = reader.nextString();
            } else if (name.equalsIgnoreCase("note")) {
                idea.note = reader.nextString();
            } else if (name.equalsIgnoreCase("url")) {
                idea.url = reader.nextString();
            } else if (name.equalsIgnoreCase("linkTarget")) {
                idea.linkTarget = reader.nextString();
            } else if (name.equalsIgnoreCase("color")) {
                idea.color = ColorTheme.getColor(reader.nextString());
            } else if (name.equalsIgnoreCase("colorVariation")) {
                ColorVariation variation = ColorVariation.fromValue(reader.nextInt());
                // When fromValue gives null, the SameColor default stays.
                if (variation != null) idea.colorVariation = variation;
            } else if (name.equalsIgnoreCase("iconImage")) {
                idea.iconImage = IconImage.readFrom(reader);
            } else if (name.equalsIgnoreCase("image")) {
                idea.imageKey = ImageKey.parse(reader.nextString());
            } else if (name.equalsIgnoreCase("children")) {
                // Each child is read recursively and attached with addChild, so parent pointers
                // are set as the tree is read.
                reader.beginArray();
                while (reader.hasNext()) idea.addChild(readFrom(reader));
                reader.endArray();
            } else {
                if (!name.equalsIgnoreCase("@class")) Logger2.logWarning("Idea", "--readFrom: Will skip value for unknown field '" + name + "'");
                // skipValue consumes a whole nested object or array, so unknown structured fields
                // are passed over too. @class is skipped without a warning.
                reader.skipValue();
            }
        }
        reader.endObject();
        return idea;
    }

    @Override
    public String toString() {
        return "{identifier:" + identifier + ",type:" + type + ",text:'" + text + "',children:" + children.size() + "}";
    }
}
