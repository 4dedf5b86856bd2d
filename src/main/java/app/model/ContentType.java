/*
 * Four content kinds, each with a numeric code and a label; toString returns the label, which
 * equals the constant's own name.
 */
package app.model;

public enum ContentType {
    TEXT (1, "TEXT"), IMAGE (2, "IMAGE"), URL (3, "URL"), LINK (4, "LINK");
    public int code;
    public String label;

    ContentType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
