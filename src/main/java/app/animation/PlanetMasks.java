/*
 * Builds and caches two badge bitmaps, one for portrait and one for landscape. Each is a white
 * filled circle with an SVG mask drawn over it and a plus icon centred on top. loadMasks fills
 * both static fields, and on tablets both point to one shared bitmap. The getters load lazily when
 * their field is null, and turn any load failure into a RuntimeException after logging it.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

import app.common.Logger2;
import app.ui.Settings2;
import app.ui.SvgIcon;

public class PlanetMasks {

    public static Bitmap PORTRAIT;
    public static Bitmap LAND;

    /**
     * The result has the mask bitmap's size, and radius is in pixels; loadMasks passes ToolbarSize
     * pxSize values.
     */
    public static Bitmap createBadgeBitmap(SvgIcon mask, int radius) throws SVGParseException, IOException {
        Bitmap maskBitmap = mask.getBitmap2();
        int maskWidth = maskBitmap.getWidth();
        int maskHeight = maskBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        // Tags the bitmap with the display density, which Android uses when scaling it for
        // drawing.
        result.setDensity(Settings2.displayMetrics.densityDpi);
        Canvas c = new Canvas(result);
        c.drawARGB(0, 0, 0, 0);

        /*
        Mask it
         */
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        // The circle is drawn first, so the mask bitmap is composited over it with the same
        // antialiased, filtered paint.
        c.drawCircle(maskWidth/2, maskHeight/2, radius, paint);
        c.drawBitmap(maskBitmap, 0, 0, paint);

        /*
        Add plus icon
         */
        Bitmap plus = SvgIcon.PLUS_BUTTON_CROSS.getBitmap2();
        int plusWidth = plus.getWidth();
        int plusHeight = plus.getHeight();
        // Centred with integer division; e.g. a 100 px mask and a 30 px icon put the icon's left
        // edge at 35.
        c.drawBitmap(plus, (maskWidth - plusWidth) / 2, (maskHeight - plusHeight) / 2, paint);

        return result;
    }

    public static void loadMasks() throws SVGParseException, IOException {
        if(Settings2.isTablet()) {
            // Tablets use a single size for both orientations, so LAND and PORTRAIT are the same
            // object.
            LAND = PORTRAIT = createBadgeBitmap(SvgIcon.PLANET_MASK_HOME_TABLET, ToolbarSize.HOME_TABLET.pxSize);
        } else {
            PORTRAIT = createBadgeBitmap(SvgIcon.PLANET_MASK_HOME_PHONE_VERT, ToolbarSize.HOME_PHONE_VERT.pxSize);
            LAND = createBadgeBitmap(SvgIcon.PLANET_MASK_HOME_PHONE_LAND, ToolbarSize.HOME_PHONE_LAND.pxSize);
        }
    }

    public static Bitmap getLandMask()
    {
        if(LAND==null) {
            try {
                // Rebuilds both fields, not just LAND, so a later getPortraitMask call finds its
                // field filled.
                loadMasks();
            } catch (Exception e) {
                Logger2.logException("Data", "ERROR: Failed to load bitmap asset > should never happen", e);
                throw new RuntimeException("ERROR: Failed to load bitmap asset > should never happen", e);
            }
        }
        return LAND;
    }

    public static Bitmap getPortraitMask()
    {
        if(PORTRAIT==null) {
            try {
                loadMasks();
            } catch (Exception e) {
                Logger2.logException("Data", "ERROR: Failed to load bitmap asset > should never happen", e);
                throw new RuntimeException("ERROR: Failed to load bitmap asset > should never happen", e);
            }
        }
        return PORTRAIT;
    }
}
