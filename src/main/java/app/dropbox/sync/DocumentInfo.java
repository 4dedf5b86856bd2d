/*
 * Immutable holder of three FileInfo slots, read from and written to JSON through Android's
 * JsonReader and JsonWriter. readFrom and writeTo use the same field names, so a written object
 * reads back with the same slots. Null slots are left out on write and stay null on read. The with
 * and without methods return new instances rather than changing this one.
 */
package app.dropbox.sync;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;

import app.text.Strings;
import app.common.Logger2;

/** This class stores information about the current, the input and the output document. */
public class DocumentInfo {


  public final FileInfo input;
  public final FileInfo current;
  public final FileInfo output;

  public DocumentInfo(FileInfo input, FileInfo current, FileInfo output) {
    this.input = input;
    this.current = current;
    this.output = output;
  }

  public static DocumentInfo readFrom(JsonReader reader) throws JSONException, IOException {
    reader.beginObject();
    FileInfo input = null,
    current = null,
    output = null;
    while (reader.hasNext()) {
      String name = reader.nextName();
      // Names match case-insensitively, so "INPUT" is accepted. A repeated name overwrites the
      // value read earlier.
      if (name.equalsIgnoreCase("input")) {
        input = FileInfo.read(reader);
      } else if (name.equalsIgnoreCase("current")) {
        current = FileInfo.read(reader);
      } else if (name.equalsIgnoreCase("output")) {
        output = FileInfo.read(reader);
      } else {
        // Unknown fields are logged and skipped, so newer or foreign keys do not break the read.
        Logger2.logWarning("DocumentInfo", "--readFrom: Will skip value for unknown field '"+name+"'");
        reader.skipValue();
      }
    }
    reader.endObject();
    return new DocumentInfo(input, current, output);
  }

  public DocumentInfo withCurrent(FileInfo current) {
    return new DocumentInfo(input, current, output);
  }

  /**
   * The argument is ignored; the input slot is cleared whatever is passed.
   */
  public DocumentInfo withoutInput(FileInfo input) {
    return new DocumentInfo(null, current, output);
  }

  /**
   * The argument is ignored; the output slot is cleared whatever is passed.
   */
  public DocumentInfo withoutOutput(FileInfo output) {
    return new DocumentInfo(input, current, null);
  }

  public void writeTo(JsonWriter writer) throws JSONException, IOException {
    writer.beginObject();
    if (input != null) {
      writer.name("input");
      input.write(writer);
    }
    if (current != null) {
      writer.name("current");
      current.write(writer);
    }
    if (output != null) {
      writer.name("output");
      output.write(writer);
    }
    writer.endObject();
  }

  @Override
  public String toString() {
    return Strings.newBuilder("{DocumentInfo: input=").append(input)
        .append(" current=").append(current)
        .append(" output=").append(output).append("}").toString();
  }
}
