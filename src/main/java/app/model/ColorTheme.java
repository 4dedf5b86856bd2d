/*
 * Builds the fixed palette of named colors once and lays it out in two 4 by 7 grids, "standard"
 * and "bright". Each theme is one row of seven colors: addColor creates a ThemeColor and registers
 * it by name, and placeRow copies a theme's colors into one grid row. The public getters lock on
 * the class, call ensureContent to fill the static maps on first use, and then read from them, so
 * the maps are read only after they are built.
 */
package app.model;

import app.common.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorTheme {
    public String name;
    public ArrayList<ThemeColor> colors;

    /**
     * Becomes non-null as soon as ensureContent starts, and serves as its already-initialized
     * flag.
     */
    public static ArrayList<ColorTheme> themes;
    public static HashMap<String, ColorGrid> gridsByName;
    /**
     * Maps the name of every color in both grids to that color; all names used are distinct, so no
     * entry replaces another.
     */
    public static HashMap<String, ThemeColor> colorsByName;

    public ColorTheme(String name) {
        super();
        this.name = name;
        this.colors = new ArrayList<>();
    }
    public int getColorCount() {
        return colors.size();
    }
    public ThemeColor getColorAt(int index) {
        return colors.get(index);
    }

    /**
     * Needs colorsByName to exist already, so it is called only from ensureContent after the maps
     * are created. Hue is in degrees, saturation and brightness are fractions from 0 to 1, and
     * darkText is stored as the color's dark flag.
     */
    public static void addColor (ColorTheme theme, String name, int hue, float saturation, float brightness, boolean darkText) {
        ThemeColor c = new ThemeColor(name, theme, hue, saturation, brightness, darkText);
        theme.colors.add(c);
        colorsByName.put(c.name, c);
    }
    /**
     * Color i of the theme goes to key row * columns + i, so a seven-color theme fills exactly one
     * row of a 7-column grid; the column count is not checked.
     */
    public static void placeRow(ColorGrid grid, int row, ColorTheme theme) {
        for (int i=0; i<theme.getColorCount(); ++i) {
            ThemeColor color = theme.getColorAt(i);
            grid.cells.put(row * grid.columns + i, color);
        }
    }

    /**
     * Holding the class lock makes the check-and-fill in ensureContent run at most once across
     * threads, because ensureContent takes no lock of its own.
     */
    public static ColorGrid getStandardGrid() {
        synchronized (ColorTheme.class) {
            ensureContent();
            return gridsByName.get("standard");
        }
    }

    public static ColorGrid getBrightGrid() {
        synchronized (ColorTheme.class) {
            ensureContent();
            return gridsByName.get("bright");
        }
    }

    /**
     * Returns null for a name that no theme defines.
     */
    public static ThemeColor getColor (String name) {
        synchronized (ColorTheme.class) {
            ensureContent();
            return colorsByName.get(name);
        }
    }

    /**
     * Callers hold the ColorTheme class lock; a call made without it could let two threads build
     * the maps at the same time.
     */
    public static void ensureContent() {
        if (themes != null) {
            return;
        }
        Logger2.buffer.add("ColorTheme", "--ensureContent: Now initializing all colors");

        // themes is assigned before any color is built, so every later call returns at once.
        themes = new ArrayList<ColorTheme>();
        colorsByName = new HashMap<String, ThemeColor>();

        gridsByName = new HashMap<String, ColorGrid>();
        // Four rows of seven columns, one row for each of the themes that follow.
        ColorGrid grid = new ColorGrid(4, 7);
        gridsByName.put("standard", grid);

        ColorTheme theme;
        theme = new ColorTheme("greens");
        ColorTheme.addColor(theme, "green0", 160, 0.67f, 0.52f, false);
        ColorTheme.addColor(theme, "green1", 166, 0.81f, 0.61f, false);
        ColorTheme.addColor(theme, "green2", 169, 0.81f, 0.71f, false);
        ColorTheme.addColor(theme, "green3", 169, 0.64f, 0.83f, false);
        ColorTheme.addColor(theme, "green4", 169, 0.86f, 0.89f, true);
        ColorTheme.addColor(theme, "green5", 165, 0.33f, 0.84f, true);
        ColorTheme.addColor(theme, "green6", 163, 0.21f, 0.75f, true);
        ColorTheme.placeRow(grid, 0, theme);

        theme = new ColorTheme("blues");
        ColorTheme.addColor(theme, "blue0", 192, 0.96f, 0.42f, false);
        ColorTheme.addColor(theme, "blue1", 187, 0.73f, 0.50f, false);
        ColorTheme.addColor(theme, "blue2", 187, 0.57f, 0.64f, false);
        ColorTheme.addColor(theme, "blue3", 187, 0.68f, 0.79f, false);
        ColorTheme.addColor(theme, "blue4", 188, 0.65f, 0.92f, true);
        ColorTheme.addColor(theme, "blue5", 192, 0.43f, 0.86f, true);
        ColorTheme.addColor(theme, "blue6", 198, 0.33f, 0.80f, true);
        ColorTheme.placeRow(grid, 1, theme);

        theme = new ColorTheme("reds");
        ColorTheme.addColor(theme, "red0", 346, 0.83f, 0.38f, false);
        ColorTheme.addColor(theme, "red1", 355, 0.83f, 0.60f, false);
        // Hue wraps at 360, so 346, 355, 14 and 18 lie close together on the color wheel, on
        // either side of 0.
        ColorTheme.addColor(theme, "red2", 14, 0.81f, 0.76f, false);
        ColorTheme.addColor(theme, "red3", 18, 0.78f, 0.87f, false);
        ColorTheme.addColor(theme, "red4", 11, 0.57f, 0.90f, true);
        ColorTheme.addColor(theme, "red5", 0, 0.30f, 0.80f, false);
        ColorTheme.addColor(theme, "red6", 0, 0.28f, 0.68f, false);
        ColorTheme.placeRow(grid, 2, theme);

        theme = new ColorTheme("violets");
        ColorTheme.addColor(theme, "violet0", 244, 0.38f, 0.44f, false);
        ColorTheme.addColor(theme, "violet1", 247, 0.29f, 0.55f, false);
        ColorTheme.addColor(theme, "violet2", 250, 0.21f, 0.66f, false);
        ColorTheme.addColor(theme, "violet3", 249, 0.11f, 0.77f, false);
        ColorTheme.addColor(theme, "violet4", 249, 0.07f, 0.83f, true);
        ColorTheme.addColor(theme, "violet5", 252, 0.02f, 0.82f, true);
        ColorTheme.addColor(theme, "violet6", 250, 0.04f, 0.66f, false);
        ColorTheme.placeRow(grid, 3, theme);

        // The bright palette gets its own 4 by 7 grid, but its colors go into the same
        // colorsByName map as the standard ones.
        grid = new ColorGrid(4, 7);
        gridsByName.put("bright", grid);
        theme = new ColorTheme("bright1");
        ColorTheme.addColor(theme, "bright1_1", 207, 0.39f, 0.82f, false);
        ColorTheme.addColor(theme, "bright1_2", 211, 0.5f, 0.4f, false);
        ColorTheme.addColor(theme, "bright1_3", 348, 0.55f, 0.76f, false);
        ColorTheme.addColor(theme, "bright1_4", 334, 0.89f, 0.96f, false);
        ColorTheme.addColor(theme, "bright1_5", 352, 0.9f, 0.98f, false);
        ColorTheme.addColor(theme, "bright1_6", 23, 0.98f, 0.99f, false);
        ColorTheme.addColor(theme, "bright1_7", 33, 0.37f, 0.99f, true);
        ColorTheme.placeRow(grid, 0, theme);
        theme = new ColorTheme("bright2");
        ColorTheme.addColor(theme, "bright2_1", 38, 0.99f, 0.96f, false);
        ColorTheme.addColor(theme, "bright2_2", 58, 0.91f, 0.93f, true);
        ColorTheme.addColor(theme, "bright2_3", 132, 0.77f, 0.99f, true);
        ColorTheme.addColor(theme, "bright2_4", 150, 0.82f, 0.90f, true);
        ColorTheme.addColor(theme, "bright2_5", 171, 0.78f, 1.0f, true);
        ColorTheme.addColor(theme, "bright2_6", 190, 0.73f, 0.90f, true);
        ColorTheme.addColor(theme, "bright2_7", 208, 0.83f, 0.99f, false);
        ColorTheme.placeRow(grid, 1, theme);
        theme = new ColorTheme("bright3");
        ColorTheme.addColor(theme, "bright3_1", 226, 0.55f, 1.0f, false);
        ColorTheme.addColor(theme, "bright3_2", 185, 0.49f, 1.0f, true);
        ColorTheme.addColor(theme, "bright3_3", 192, 0.94f, 1.0f, true);
        ColorTheme.addColor(theme, "bright3_4", 212, 0.83f, 0.93f, false);
        ColorTheme.addColor(theme, "bright3_5", 227, 0.97f, 1.0f, false);
        ColorTheme.addColor(theme, "bright3_6", 203, 0.71f, 0.56f, false);
        ColorTheme.addColor(theme, "bright3_7", 204, 0.91f, 0.35f, false);
        ColorTheme.placeRow(grid, 2, theme);
        theme = new ColorTheme("bright4");
        ColorTheme.addColor(theme, "bright4_1", 35, 0.19f, 0.35f, false);
        ColorTheme.addColor(theme, "bright4_2", 47, 0.47f, 0.98f, true);
        ColorTheme.addColor(theme, "bright4_3", 17, 0.69f, 0.94f, false);
        ColorTheme.addColor(theme, "bright4_4", 359, 0.74f, 0.75f, false);
        ColorTheme.addColor(theme, "bright4_5", 169, 0.78f, 0.73f, false);
        ColorTheme.addColor(theme, "bright4_6", 314, 0.94f, 0.47f, false);
        ColorTheme.addColor(theme, "bright4_7", 252, 0.02f, 0.82f, true);
        ColorTheme.placeRow(grid, 3, theme);

        Logger2.buffer.add("ColorTheme", "--ensureContent: Colors are ready - done");
    }

}
