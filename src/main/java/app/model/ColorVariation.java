/*
 * Three color-variation modes, each with a stored integer code; fromValue maps codes 0, 1 and 2
 * back to their modes and returns null for any other code.
 */
package app.model;

public enum ColorVariation {
    SameColor(0), LighterColor(1), VaryingColors(2);
    public int value;
    ColorVariation (int value) {
        this.value = value;
    }
    public static ColorVariation fromValue (int value) {
        return value == 0 ? ColorVariation.SameColor :
                value == 1 ? ColorVariation.LighterColor :
                value == 2 ? ColorVariation.VaryingColors : null;
    }
}
