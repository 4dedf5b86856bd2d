/*
 * Keeps the index of saved documents as a list of DocumentSummary entries plus a list of
 * ProxySection entries, and converts it to and from JSON. readFromFile and saveToFile pass the
 * file work to ThreadQueue's file queue through ReadTask and SaveTask. Those tasks call
 * readFromStream or writeToStream there and report back through postToMain. Saving writes a copy
 * taken when the save is requested, not the live lists. readFrom and writeJson must keep the same
 * field names, because readFrom maps each key that writeJson writes back to the same property.
 */
package app.persistence;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import app.common.BooleanCallback;
import app.common.DateUtils;
import app.common.Logger2;
import app.common.StringsListener;
import app.common.ThreadQueue;
import app.idea.list.ProxySection;
import app.model.ColorTheme;
import app.model.IconImage;
import app.text.Strings;
import app.ui.Settings2;
import app.view.compat.ViewCompatHelpers;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;

public class IndexDocument {
    /**
     * Entries stay in file order. readFrom appends to this list rather than replacing it, so
     * reading into a non-empty document keeps the old entries.
     */
    public ArrayList<DocumentSummary> proxies = new ArrayList<>();
    public ArrayList<ProxySection> sections = new ArrayList<>();

    /**
     * Builds new lists so the copy and the source can change independently. Each summary goes
     * through its own copy(), and each section is rebuilt from only its identifier and title.
     */
    public static IndexDocument copy(ArrayList<DocumentSummary> proxies, ArrayList<ProxySection> sections) {
        IndexDocument copy = new IndexDocument();
        copy.proxies = new ArrayList<>();
        Iterator<DocumentSummary> i = proxies.iterator();
        while (i.hasNext()) {
            DocumentSummary proxy = i.next();
            copy.proxies.add(proxy.copy());
        }

        copy.sections = new ArrayList<>();
        Iterator<ProxySection> j = sections.iterator();
        while (j.hasNext()) {
            ProxySection section = j.next();
            copy.sections.add(new ProxySection(section.identifier, section.title));
        }

        return copy;
    }

    /**
     * Returns at once. The listener later gets newDocument filled from localFile, or null if
     * opening or parsing fails, as ReadTask handles it.
     */
    public static void readFromFile(final File localFile, String appURIScheme, StringsListener stringsListener) {
        final IndexDocument newDocument = new IndexDocument();
        Logger2.Companion.log("IndexDocument", ">>readFromFile: Will check if " + localFile + " exists and load contents");

        ThreadQueue.getFileQueue().post(new ReadTask(localFile, newDocument, appURIScheme, stringsListener));
    }

    /**
     * Expects one JSON object whose top-level keys are matched without regard to case. Entries are
     * added to proxies and sections as they are read, so an exception part way through leaves what
     * was read so far in this object.
     */
    public void readFrom(JsonReader reader, String appURIScheme) throws JSONException, IOException {
        int fileFormatVersion = 0;

        reader.beginObject();

        while (reader.hasNext()) {
            String fieldName = reader.nextName();

            // The version must be 1 or 2. For example, 3 throws at once as futuristic, while 0 or
            // a negative value throws as invalid.
            if (fieldName.equalsIgnoreCase("fileFormatVersion")) {
                fileFormatVersion = reader.nextInt();

                if (fileFormatVersion < 1) {
                    throw new JSONException("Opening of INDEX failed because it has invalid (zero) numbered file format");
                }

                if (fileFormatVersion > 2) {
                    throw new JSONException("Opening of INDEX failed because it has futuristic numbered file format");
                }
            } else if (fieldName.equalsIgnoreCase("proxies")) {
                reader.beginArray();

                while (reader.hasNext()) {
                    DocumentSummary proxy = new DocumentSummary();
                    // Entries without a section key end up with an empty section path rather than
                    // null.
                    proxy.sectionPath = "";
                    reader.beginObject();

                    while (reader.hasNext()) {
                        String name = reader.nextName();

                        if (name.equalsIgnoreCase("dateCreated")) {
                            proxy.dateCreated = DateUtils.INSTANCE.parse(reader.nextString());
                        } else if (name.equalsIgnoreCase("dateModified")) {
                            proxy.dateModified = DateUtils.INSTANCE.parse(reader.nextString());
                        } else if (name.equalsIgnoreCase("text")) {
                            proxy.title = reader.nextString();
                        } else if (name.equalsIgnoreCase("filename")) {
                            String fileName = reader.nextString();
                            // Puts the scheme and a colon in front of the stored name, adding a
                            // slash when the name lacks one. Under scheme local, both a.idea and
                            // /a.idea become local:/a.idea.
                            proxy.fileUrl = Strings.joinToBuilder(appURIScheme, ":").append(!fileName.startsWith("/") ? Strings.join("/", fileName) : fileName).toString();
                        } else if (name.equalsIgnoreCase("hasNote")) {
                            proxy.isLocked = reader.nextBoolean();
                        } else if (name.equalsIgnoreCase("hasWebLink")) {
                            proxy.hasPreview = reader.nextBoolean();
                        } else if (name.equalsIgnoreCase("identifier")) {
                            proxy.identifier = reader.nextString();
                        } else if (name.equalsIgnoreCase("section")) {
                            proxy.sectionPath = reader.nextString();
                        } else if (name.equalsIgnoreCase("itemCount")) {
                            proxy.nodeCount = reader.nextInt();
                        } else if (name.equalsIgnoreCase("color")) {
                            proxy.summary = ColorTheme.getColor(reader.nextString());
                        } else if (name.equalsIgnoreCase("iconImage")) {
                            proxy.settings = IconImage.readFrom(reader);
                        } else if (name.equalsIgnoreCase("image")) {
                            // Malformed Base64 makes Base64.decode throw and fails the whole read.
                            // Bytes that are valid Base64 but not an image make BitmapFactory
                            // return null, which leaves the entry without a thumbnail.
                            byte[] imageData = Base64.decode(reader.nextString(), Base64.DEFAULT);
                            proxy.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        } else {
                            // skipValue consumes the whole value, nested or not, so keys this
                            // reader does not know do not break parsing.
                            Logger2.warning("IdeaProxy", "--readFrom: Will skip value for unknown field '" + name + "'");
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                    // Missing dates fall back to the time of reading, so writeJson never formats a
                    // null date for entries loaded here.
                    if (proxy.dateCreated == null) {
                        proxy.dateCreated = new Date();
                    }

                    if (proxy.dateModified == null) {
                        proxy.dateModified = new Date();
                    }

                    proxies.add(proxy);
                }

                reader.endArray();
            } else if (fieldName.equalsIgnoreCase("sections")) {
                reader.beginArray();

                while (reader.hasNext()) {
                    ProxySection section = ProxySection.Companion.readFrom(reader, appURIScheme);
                    sections.add(section);
                }

                reader.endArray();
            } else {
                Logger2.warning("IndexDocument", "--readFrom: Will skip value for unknown field '" + fieldName + "'");
                reader.skipValue();
            }
        }

        reader.endObject();
        // Catches files that never declare a version: fileFormatVersion stays 0, and the read
        // fails only after the whole object has been consumed.
        if (fileFormatVersion < 1) {
            throw new JSONException("Opening of INDEX failed because it does NOT declare a file format");
        }
    }

    /**
     * Decodes the stream as UTF-8. Closing the JsonReader in finally also closes the wrapped
     * reader and the stream, on success and on failure.
     */
    public void readFromStream(final InputStream stream, String appURIScheme) throws JSONException, IOException {
        JsonReader jsonReader = null;

        try {
            jsonReader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
            this.readFrom(jsonReader, appURIScheme);
        } finally {
            if (jsonReader != null) {
                jsonReader.close();
            }
        }
    }

    public void saveLocally(BooleanCallback completion) {
        Logger2.Companion.log("IndexDocument", ">>saveOrCreateLocally (for IndexDocument)");
        // This is always the file named mindly.index in the app's files directory, the same name
        // LocalIndexLoader looks for.
        File localFile = new File(Settings2.context.getFilesDir(), "mindly.index");
        this.saveToFile(localFile, completion);
    }

    public void saveToFile(File localFile, BooleanCallback completion) {
        Logger2.Companion.log("IndexDocument", ">>saveOrCreateLocally() (for IndexDocument) localFile=" + localFile);
        // The snapshot is taken on the calling thread, so changes made to this document after the
        // call do not reach the file that SaveTask writes.
        IndexDocument copiedDocument = copy(this.proxies, this.sections);
        ThreadQueue.getFileQueue().post(new SaveTask(this, localFile, copiedDocument, completion));
    }

    public final void writeJson(JsonWriter writer) throws JSONException, IOException {
        writer.beginObject();
        // Always writes version 2, the newest version readFrom accepts.
        writer.name("fileFormatVersion").value(2);
        writer.name("proxies").beginArray();

        for (Iterator<DocumentSummary> i = this.proxies.iterator(); i.hasNext(); ) {
            DocumentSummary proxy = i.next();
            writer.beginObject();
            writer.name("dateCreated").value(DateUtils.INSTANCE.format(proxy.dateCreated));
            writer.name("dateModified").value(DateUtils.INSTANCE.format(proxy.dateModified));
            writer.name("itemCount").value(proxy.nodeCount);
            writer.name("identifier").value(proxy.identifier);
            // section, text, color, image and iconImage are written only when set. On reading, a
            // missing section becomes an empty path and the others stay unset.
            if (proxy.sectionPath != null) {
                writer.name("section").value(proxy.sectionPath);
            }

            writer.name("hasNote").value(proxy.isLocked);
            writer.name("hasWebLink").value(proxy.hasPreview);
            // Only the file name taken from fileUrl is stored. readFrom rebuilds the URL from that
            // name and the scheme it is given.
            String fileName = ViewCompatHelpers.fileNameFromUrl(proxy.fileUrl);
            writer.name("filename").value(fileName);
            if (proxy.title != null) {
                writer.name("text").value(proxy.title);
            }

            if (proxy.summary != null) {
                writer.name("color").value(proxy.summary.name);
            }

            if (proxy.thumbnail != null) {
                writer.name("image").value(ViewCompatHelpers.encodeBitmap(proxy.thumbnail));
            }

            if (proxy.settings != null) {
                // The key is written first and IconImage.writeTo supplies its value, matching
                // IconImage.readFrom on the way back in.
                writer.name("iconImage");
                proxy.settings.writeTo(writer);
            }

            writer.endObject();
        }

        writer.endArray();
        writer.name("sections").beginArray();

        for (Iterator<ProxySection> j = this.sections.iterator(); j.hasNext(); ) {
            ProxySection section = j.next();
            section.writeTo(writer);
        }

        writer.endArray();
        writer.endObject();
    }

    public void writeToStream(final OutputStream stream) throws JSONException, IOException {
        JsonWriter writer = null;

        try {
            // Two 8192-byte buffers sit between the JSON writer and the stream, so nothing is
            // certain to reach the stream until the flush below.
            writer = new JsonWriter(new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(stream, 8192), "UTF-8"), 8192));
            this.writeJson(writer);
            // Errors from the flush propagate to the caller, while errors from close in the
            // finally block are swallowed.
            writer.flush();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }

        }

    }
}
