/*
 * Mutable pair of strings with public fields that nothing checks or initialises.
 */
package app.events;

public class KeyValue {
    public String key;
    public String value;
}
