/*
 * Maps each named color to a packed ARGB int, computed once when the enum loads, either from float
 * channels between 0 and 1 or from an existing Color constant.
 */
package app.common;

import android.graphics.Color;

public enum ColorPalette {
    IdeaListViewLabelColor(0.6f, 0.6157f, 0.6157f, 1.0f),
    GRAY_15(0.15f, 0.15f, 0.15f, 1.0f),
    GRAY_46(0.46f, 0.46f, 0.46f, 1.0f),
    GRAY_58(0.58f, 0.58f, 0.58f, 1.0f),
    GRAY_95(0.95f, 0.95f, 0.95f, 1.0f),
    GRAY_93(0.93f, 0.93f, 0.93f, 1.0f),
    GRAY_86(0.86f, 0.86f, 0.86f, 1.0f),
    MINDLY_GREEN(0.47f, 0.77f, 0.74f, 1.0f),
    BRIGHT_GREEN(0.23f, 0.81f, 0.71f, 1.0f),
    PURCHASE_GREEN(0.125f, 0.8940f, 0.7490f, 1.0f),
    GRAY_10(0.1f, 0.1f, 0.1f, 1.0f),
    GRAY_20(0.2f, 0.2f, 0.2f, 1.0f),
    GRAY_35(0.35f, 0.35f, 0.35f, 1.0f),
    GRAY_23_85(0.2392f, 0.2431f, 0.2667f, 0.85f),
    WHITE(Color.WHITE),
    BLACK(Color.BLACK);

    public int color;

    ColorPalette(int color) {
        this.color = color;
    }

    /**
     * Channels arrive in r, g, b, a order, but Color.argb takes alpha first, so a is converted and
     * passed first.
     */
    ColorPalette(float r, float g, float b, float a) {
        color = Color.argb(toColorComponent(a), toColorComponent(r), toColorComponent(g), toColorComponent(b));
    }

    public static int toColorComponent(float value) {
        // Scales to 0–255, rounds, then clamps: 0.6157 gives 157, 0.85 gives 217, and an
        // out-of-range 1.2 gives 255 instead of 306.
        return Math.min(255, Math.max(0, Math.round(255.0f * value)));
    }
}
