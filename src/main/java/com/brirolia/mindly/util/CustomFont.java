/*
 * Each constant keeps the asset name from its constructor in a. Both Typeface fields start null
 * and stay null until code outside this enum assigns them.
 */
package com.brirolia.mindly.util;

import android.graphics.Typeface;

/**
 * The fonts the app ships in assets/fonts/<a>.ttf. Settings2.initialize loads each into b, and
 * typeface holds the same Typeface under the name most callers read.
 */
public enum CustomFont {
    AVENIR_BOOK("Avenir-Book"),
    AVENIR_HEAVY("Avenir-Heavy"),
    AVENIR_LIGHT("Avenir-Light"),
    AVENIR_MEDIUM("Avenir-Medium"),
    AVENIR_OBLIQUE("Avenir-Oblique"),
    HELVETICA("Helvetica"),
    HELVETICA_BOLD("Helvetica-Bold");

    public final String a;
    public Typeface b;
    public Typeface typeface;

    CustomFont(String assetName) {
        this.a = assetName;
    }
}
