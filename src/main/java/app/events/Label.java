/*
 * Holds one piece of text, set at construction and still reassignable afterwards.
 */
package app.events;

public class Label {
    public String text;

    public Label(String text) {
        this.text = text;
    }
}
