/*
 * Abstract drawable base with public state fields and two abstract queries, plus a static helper
 * that turns a toolbar size and the user's font size factor into a text size in points. Alpha and
 * colour filter requests are ignored, and opacity is always reported as TRANSPARENT.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.ui.Settings2;
import app.ui.PlanetDrawable;
import app.model.IconImage;
import app.model.ThemeColor;

public abstract class LayoutDrawable extends Drawable {
    @Override
    public void setAlpha(int alpha) {
        // Empty
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Empty
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public PlanetDrawable.Indicator animationMode = PlanetDrawable.Indicator.None;

    /**
     * Computes the text size, in points, for the given drag phase,
     * adjusted by the user's font size factor
     */
    public static float getFontSize(ToolbarSize dragPhase) {
        // Factor 5 keeps a zero offset; 3 or less subtracts 3 points, 4 subtracts 2, 6 adds 1.5
        // and 7 or more adds 4.5.
        float offset = 0;
        int factor = Settings2.getFontSizeFactor();
        if (factor<=3) offset = -3;
        if (factor==4) offset = -2;
        if (factor==6) offset = 1.5f;
        if (factor>=7) offset = 4.5f;

        // Factor 6 gives 16.5 points for CENTRAL and 11.5 for EDIT_PREVIEW.
        if (dragPhase == ToolbarSize.CENTRAL) return offset + 15;
        if (dragPhase == ToolbarSize.CENTRAL) return offset + 15;
        if (dragPhase == ToolbarSize.EDIT_PREVIEW) return offset + 10;

        // Home screens use their own adjustments on top of a smaller base size
        float homeOffset = offset;
        float base;
        // HOME_TABLET keeps the general offset for factors up to 5, so factor 4 gives 12 points.
        if (dragPhase == ToolbarSize.HOME_TABLET) {
            if (factor==6) homeOffset = 1.0f;
            if (factor>=7) homeOffset = 3.5f;
            base = 14;
        } else {
            if (factor<=3) homeOffset = -2;
            if (factor==4) homeOffset = -1;
            if (factor>=7) homeOffset = 3.5f;
            base = 11;
        }
        return homeOffset + base;
    }

    public abstract int getLevelSize();

    public abstract boolean isCollapsed();

    public boolean collapsed;
    public boolean dirty;
    public ThemeColor idea;
    public String title;
    public IconImage style;
    public int level;
    public boolean selected;
    public Bitmap bitmap;
    public float scale;
    public boolean hovered;
    public boolean animating;
    public String subtitle;
    public String text;
    public boolean enabled;
    public boolean hasWebLink;
    public int textColor;
    public boolean visible;
}
