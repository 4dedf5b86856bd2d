/*
 * A named palette color whose ARGB value is computed once from hue, saturation and brightness,
 * plus a dark flag supplied by the palette.
 */
package app.model;

import android.graphics.Color;

public class ThemeColor {
    public int color;
    public String name;
    public ColorTheme theme;
    public boolean dark;

    public ThemeColor (String name, ColorTheme theme, int hue, float sat, float bri, boolean dark) {
        super();
        color = Color.HSVToColor(new float[] { hue, sat, bri });
        this.name = name;
        this.theme = theme;
        this.dark = dark;
    }

    /**
     * Two colors are equal only when both the name and the ARGB value match.
     */
    @Override
    public boolean equals(Object _other) {
        if (_other == null) return false;
        if (!(_other instanceof ThemeColor)) return false;
        ThemeColor _c = (ThemeColor)_other;
        return _c.name.equals(this.name) && _c.color == this.color;
    }

    /**
     * Equal colors share an ARGB value, so the hash agrees with equals; violet5 and bright4_7 have
     * the same hash yet are unequal because their names differ.
     */
    @Override
    public int hashCode() {
        return this.color;
    }
}
