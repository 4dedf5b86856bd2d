/*
 * Holds the listing metadata for one idea document. loadFrom pulls the title, dates, node count,
 * identifier, theme colour, lock state, icon and thumbnail out of an IdeaDocument and its Idea.
 * copy duplicates every field by reference, and matchesIdentifier tests a summary against a file
 * URL and identifier pair. sectionPath starts as an empty string, and loadFrom never touches it.
 */
package app.persistence;

import android.graphics.Bitmap;

import app.model.IconImage;
import app.model.Idea;
import app.model.ThemeColor;
import app.text.Strings;

import java.util.Date;

public class DocumentSummary {

    public String fileUrl;
    public String sectionPath;
    public String identifier;
    public String title;
    public int nodeCount;
    public Date dateCreated;
    public Date dateModified;
    /**
     * Set by loadFrom to the idea's theme colour.
     */
    public ThemeColor summary;
    /**
     * Set by loadFrom to the idea's icon.
     */
    public IconImage settings;
    public boolean isLocked;
    public boolean hasPreview;
    public Bitmap thumbnail;

    public DocumentSummary() {
        this.sectionPath = "";
    }

    /**
     * The copy is shallow: the Date, Bitmap, ThemeColor and IconImage objects are shared with the
     * original, so mutating a Date through one summary changes the other.
     */
    public DocumentSummary copy() {
        DocumentSummary summary = new DocumentSummary();
        summary.identifier = this.identifier;
        summary.title = this.title;
        summary.settings = this.settings;
        summary.thumbnail = this.thumbnail;
        summary.hasPreview = this.hasPreview;
        summary.isLocked = this.isLocked;
        summary.summary = this.summary;
        summary.nodeCount = this.nodeCount;
        summary.dateModified = this.dateModified;
        summary.dateCreated = this.dateCreated;
        summary.fileUrl = this.fileUrl;
        summary.sectionPath = this.sectionPath;
        return summary;
    }

    /**
     * The first argument is compared case-sensitively with fileUrl and the second
     * case-insensitively with identifier. A null fileUrl or identifier on this summary throws
     * NullPointerException.
     */
    public boolean matchesIdentifier(String nodeIdentifier, String sectionPath) {
        return this.fileUrl.equals(nodeIdentifier) && this.identifier.equalsIgnoreCase(sectionPath);
    }

    public void loadFrom(IdeaDocument doc) {
        Idea idea = doc.idea;
        this.title = idea.getTitle();
        this.dateCreated = doc.dateCreated;
        this.dateModified = doc.dateModified;
        this.nodeCount = idea.getNodeCount();
        this.identifier = idea.identifier;
        this.summary = idea.getThemeColor();
        this.isLocked = idea.isLocked();
        // Only whether a preview exists is recorded; the preview itself is not kept.
        this.hasPreview = idea.getPreview() != null;
        this.thumbnail = idea.getThumbnail();
        this.settings = idea.getIcon();
        this.fileUrl = doc.fileUrl;
    }

    @Override
    public String toString() {
        return Strings.concatThree(Strings.newBuilder("{fileURL=").append(this.fileUrl).append(" identifier=").append(this.identifier)
                .append(" section = ["), this.sectionPath, "]}");
    }
}
