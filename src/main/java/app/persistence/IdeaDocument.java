/*
 * Holds one idea document, namely its file URL, its creation and modification dates and its root
 * Idea, and converts it to and from a deflate-compressed UTF-8 JSON stream. saveToFile and
 * saveLocally first take a copy, then queue a task on the file queue that calls writeTo on that
 * copy. Later edits to the live document therefore do not reach the background write. readFrom
 * fills this instance's fields from a stream and is called by the loader runnables. The JSON root
 * holds a single wrapper object containing the format version, the dates and the idea.
 */
package app.persistence;

import android.util.JsonReader;
import android.util.JsonWriter;

import app.common.BooleanCallback;
import app.common.DateUtils;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.model.Idea;
import app.ui.Settings2;
import app.text.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;

public class IdeaDocument {

    public String fileUrl;
    public Date dateCreated;
    public Date dateModified;
    public Idea idea;

    @Override
    public String toString() {
        if (this.idea != null) {
            return Strings.newBuilder("{fileURL:").append(this.fileUrl).append(",idea:").append(this.idea).append("'}").toString();
        }
        return Strings.concatThree(Strings.newBuilder("{fileURL:"), this.fileUrl, ",idea:null}");
    }

    /**
     * Requires idea, dateCreated and dateModified to be non-null, or it throws
     * NullPointerException. The copy's fileUrl stays null, which does not matter for writeJson
     * because it never writes the URL.
     */
    public IdeaDocument copy() {
        IdeaDocument copy = new IdeaDocument();
        Idea idea = this.idea;
        Objects.requireNonNull(idea);
        copy.idea = idea.copy(new HashMap<>(), false);
        copy.dateCreated = new Date(this.dateCreated.getTime());
        copy.dateModified = new Date(this.dateModified.getTime());
        return copy;
    }

    /**
     * Returns at once. The file is overwritten non-atomically on the file queue, and the callback
     * runs later on the main thread.
     */
    public void saveToFile(File file, BooleanCallback callback) {
        Logger2.writer.logInfo("IdeaDocument", ">>saveOrCreateLocally() (for IdeaDocument) localFile=" +
                file + " persistent file URL =" + this.fileUrl);
        IdeaDocument snapshot = copy();
        ThreadQueue.getFileQueue().post(new IdeaDocument$PlainSaveTask(this, file, snapshot, callback));
    }

    /**
     * The target is the app's files directory plus the last path segment of fileUrl, for example
     * "/docs/plan.idea" becomes filesDir/plan.idea. LocalFileIfExistsLoader builds the same path,
     * so a local save can be read back.
     */
    public void saveLocally(BooleanCallback callback) {
        Logger2.writer.logInfo("IdeaDocument", ">>saveOrCreateLocally() (for IdeaDocument)");
        String baseName = new File(this.fileUrl).getName();
        File target = new File(Settings2.context.getFilesDir(), baseName);
        IdeaDocument snapshot = copy();
        ThreadQueue.getFileQueue().post(new IdeaDocument$AtomicSaveTask(this, target, snapshot, callback));
    }

    /**
     * Writes
     * {"ideaDocumentDataObject":{"fileFormatVersion":4,"dateCreated":…,"dateModified":…,"idea":…}}.
     * readJsonDocument refuses any version above 4, so raising this number makes older readers
     * reject the file.
     */
    public void writeJson(JsonWriter writer) throws JSONException, IOException {
        writer.beginObject();
        writer.name("ideaDocumentDataObject");
        writer.beginObject();
        writer.name("fileFormatVersion").value(4L);
        writer.name("dateCreated").value(DateUtils.INSTANCE.format(this.dateCreated));
        writer.name("dateModified").value(DateUtils.INSTANCE.format(this.dateModified));
        writer.name("idea");
        this.idea.writeTo(writer);
        writer.endObject();
        writer.endObject();
    }

    /**
     * Stream stack from outside in: JsonWriter, then BufferedWriter, UTF-8 OutputStreamWriter,
     * DeflaterOutputStream and BufferedOutputStream, then out. After each wrapper is built,
     * compressedJson points at the outermost one. If anything throws, the finally block closes the
     * whole chain, which also closes out.
     */
    public void writeTo(OutputStream out) throws JSONException, IOException {
        Closeable compressedJson = null;
        try {
            Logger2.writer.logInfo("IdeaDocument", ">>writeTo: about to write IdeaDoc");
            BufferedOutputStream buffered = new BufferedOutputStream(out, 8192);
            compressedJson = buffered;
            DeflaterOutputStream deflated = new DeflaterOutputStream(buffered);
            compressedJson = deflated;
            OutputStreamWriter textWriter = new OutputStreamWriter(deflated, "UTF-8");
            compressedJson = textWriter;
            BufferedWriter bufferedWriter = new BufferedWriter(textWriter, 8192);
            compressedJson = bufferedWriter;
            JsonWriter streamWriter = new JsonWriter(bufferedWriter);
            compressedJson = streamWriter;
            writeJson(streamWriter);
            // Flushing pushes the buffered text into the deflater before close finishes the
            // compressed stream.
            streamWriter.flush();
            // Closed once here; the finally block only closes after a failure
            compressedJson = null;
            // Closing writes the deflate trailer, so a failure here fails the write.
            streamWriter.close();
        } finally {
            if (compressedJson != null) {
                try {
                    compressedJson.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * The first key of the root must be ideaDocumentDataObject, otherwise a JSONException is
     * thrown. Inside it, field names match case-insensitively in any order, unknown fields are
     * logged and skipped, and a missing version is accepted. Fields absent from the stream keep
     * whatever this instance already held, except that missing dates are filled in below.
     */
    public void readJsonDocument(JsonReader reader) throws JSONException, IOException {
        reader.beginObject();
        String rootKey = reader.nextName();
        if (rootKey.equalsIgnoreCase("ideaDocumentDataObject")) {
            reader.beginObject();
            while (reader.hasNext()) {
                String fieldName = reader.nextName();
                if (fieldName.equalsIgnoreCase("fileFormatVersion")) {
                    int version = reader.nextInt();
                    // For example, version 5 throws JSONException, while 4 or 3 is read normally.
                    if (version > 4) {
                        throw new JSONException(Strings.concatInt("Cannot open Mindly file which has file format version ", version));
                    }
                } else if (fieldName.equalsIgnoreCase("dateCreated")) {
                    this.dateCreated = DateUtils.INSTANCE.parse(reader.nextString());
                } else if (fieldName.equalsIgnoreCase("dateModified")) {
                    this.dateModified = DateUtils.INSTANCE.parse(reader.nextString());
                } else if (fieldName.equalsIgnoreCase("idea")) {
                    // Without an idea key, idea keeps its prior value and may stay null, in which
                    // case copy and writeJson would later fail.
                    this.idea = Idea.readFrom(reader);
                } else {
                    Logger2.logWarning("IdeaDocument", "--readFrom: Will skip value for unknown field '" + fieldName + "'");
                    reader.skipValue();
                }
            }
            // Missing dates default to the time of reading, so copy and writeJson always have
            // non-null dates after a read.
            if (this.dateCreated == null) {
                this.dateCreated = new Date();
            }
            if (this.dateModified == null) {
                this.dateModified = new Date();
            }
            reader.endObject();
        } else {
            throw new JSONException(Strings.concat("Expected: ideaDocumentDataObject got: ", rootKey));
        }
        reader.endObject();
    }

    /**
     * Inflates the stream and parses the JSON as UTF-8 into this instance. Fields are filled in
     * place, so an exception partway through can leave some of them already changed. Closing the
     * reader after a successful read also closes in, and any error from that close is ignored.
     */
    public void readFrom(InputStream in) throws JSONException, IOException {
        Closeable compressedJson = null;
        try {
            Logger2.writer.logInfo("IdeaDocument", ">>readFrom: Starting reading stream");
            InflaterInputStream inflated = new InflaterInputStream(new BufferedInputStream(in));
            compressedJson = inflated;
            JsonReader reader = new JsonReader(new InputStreamReader(inflated, "UTF-8"));
            compressedJson = reader;
            readJsonDocument(reader);
            // Closed once here; the finally block only closes after a failure
            compressedJson = null;
            try {
                reader.close();
            } catch (Exception e) {
            }
            Logger2.writer.logInfo("IdeaDocument", "<<readFrom: Finished reading stream");
        } finally {
            if (compressedJson != null) {
                try {
                    compressedJson.close();
                } catch (Exception e2) {
                }
            }
        }
    }
}
