/*
 * Plain holder for a text with start and end positions; nothing here checks or relates the three
 * fields.
 */
package app.persistence;

public class TextRange {
    public int start;
    public int end;
    public String text;
}
