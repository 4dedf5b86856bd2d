/*
 * A file name paired with a revision string, either of which may be null. EMPTY has both null. The
 * static helpers accept null instances. read and write convert to and from a JSON object with
 * "name" and "rev" keys. write leaves out null fields, so EMPTY writes {} and reads back equal to
 * EMPTY. Instances never change; withRev returns a new instance.
 */
package app.dropbox.sync;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;

import app.common.Logger2;

public class FileInfo {
    /**
     * toString prints this form for any instance whose name and rev are both null, because it
     * compares by equals.
     */
    public final static FileInfo EMPTY = new FileInfo(null, null);
    public final String name;
    public final String rev;

    /**
     * Returns false when x or its name is null, even if the name passed in is also null.
     */
    public static boolean nameMatches(final FileInfo x, final String name) {
        return x != null && x.name != null && x.name.equals(name);
    }

    /**
     * Two nulls count as equal; a null and a non-null are not.
     */
    public static boolean areEqual(final FileInfo lhs, final FileInfo rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    public static boolean hasName(final FileInfo x) {
        return x != null && x.name != null;
    }

    /**
     * Keys match case-insensitively, so "Name" is accepted. Unknown keys are logged and skipped. A
     * missing key leaves that field null, and a repeated key keeps its last value.
     */
    public static FileInfo read(final JsonReader reader) throws JSONException, IOException {
        String name = null;
        String rev = null;
        reader.beginObject();
        while (reader.hasNext()) {
            final String next = reader.nextName();
            if (next.equalsIgnoreCase("name")) {
                name = reader.nextString();
            } else if (next.equalsIgnoreCase("rev")) {
                rev = reader.nextString();
            } else {
                Logger2.logWarning("FileInfo", "--readFrom: Will skip value for unknown field '" + next + "'");
                reader.skipValue();
            }
        }
        reader.endObject();

        return new FileInfo(name, rev);
    }

    public void write(final JsonWriter writer) throws JSONException, IOException {
        writer.beginObject();
        if (name != null) {
            writer.name("name").value(name);
        }
        if (rev != null) {
            writer.name("rev").value(rev);
        }
        writer.endObject();
    }

    public FileInfo(final String name, final String rev) {
        this.name = name;
        this.rev = rev;
    }

    /**
     * Keeps the name; passing null clears the revision.
     */
    public FileInfo withRev(final String rev) {
        return new FileInfo(this.name, rev);
    }

    /**
     * True only for another FileInfo whose name and rev each match, with null matching only null.
     * For example, ("a","1") against ("a",null) is false.
     */
    @Override
    public boolean equals(Object obj) {
        final boolean notEqual;
        if (obj == null || !(obj instanceof FileInfo)) {
            notEqual = true;
        } else {
            notEqual = false;
        }

        if (!notEqual) {
            final FileInfo rhs = (FileInfo)obj;
            final boolean nameNotEqual;
            if (!notEqual && this.name == null && rhs.name != null || this.name != null && !this.name.equals(rhs.name)) {
                nameNotEqual = true;
            } else {
                nameNotEqual = false;
            }
            final boolean revNotEqual;
            if (nameNotEqual || this.rev == null && rhs.rev != null || this.rev != null && !this.rev.equals(rhs.rev)) {
                revNotEqual = true;
            } else {
                revNotEqual =  false;
            }
            return !revNotEqual;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // String concatenation renders null as "null", so equal instances always build the same
        // string and therefore the same hash.
        return ("" + name + rev).hashCode();
    }

    @Override
    public String toString() {
        if (equals(EMPTY)) {
            return "{FileInfo: EMPTY}";
        } else {
            return "{FileInfo: name=" + name + " " + "rev=" + rev + "}";
        }

    }
}
