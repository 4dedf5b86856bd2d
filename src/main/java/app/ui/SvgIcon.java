/*
 * Lists the app's SVG icons as enum constants, each tied to an asset path and a size, and turns
 * each into a bitmap drawable on first use. getDrawable renders through renderBitmap at half the
 * stored size, converted with Settings2.dpToPxScaled, then keeps the result in the constant's
 * cache, which getSvg and getBitmap2 both reach. Because each constant is a single shared
 * instance, every caller of an icon shares its cache. Constants built from an IntSource compute
 * their size once, when the enum class is initialised.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import app.animation.ToolbarSize;
import app.common.IntSource;
import app.common.Logger2;
import app.ui.model.event.Dispatcher;

import java.io.IOException;

public enum SvgIcon {

    /**
     * Sizes are twice the design size and are halved before rendering; a single number means a
     * square icon, and two mean width then height.
     */
    HAMBURGER_ICON("svg/hamburger_icon.svg", 32),
    CLOSE_ICON("svg/close_icon.svg", 48),
    CLOSE_ICON_ACTIVE("svg/close_icon_active.svg", 48),
    /**
     * Renders the same file as CLOSE_ICON but keeps its own cache, so that asset is rendered once
     * for each of the two constants.
     */
    CLOSE_ICON_WHITE("svg/close_icon.svg", 48),
    ACCEPT_ICON("svg/accept_icon.svg", 68),
    ACCEPT_ICON_ACTIVE("svg/accept_icon_active.svg", 68),
    ACCEPT_ICON_WHITE("svg/accept_icon_white.svg", 68),
    SMALL_ADD_CONTENT_ICON("svg/add_content_icon.svg", 48),
    SMALL_ADD_CONTENT_ICON_ACTIVE("svg/add_content_icon_active.svg", 48),
    LOCK_ICON("svg/lock_icon.svg", 28, 36),
    LOCK_ICON_ACTIVE("svg/lock_icon_active.svg", 28, 36),
    TICKBOX_ICON("svg/tickbox_icon.svg", 36),
    TICKBOX_ICON_ACTIVE("svg/tickbox_icon_active.svg", 36),
    CROSS_ICON("svg/cross_icon.svg", 26),
    CROSS_ICON_ACTIVE("svg/cross_icon_active.svg", 26),

    FW_ARROW_ICON("svg/fw_arrow_icon.svg", 22, 55),
    FW_ARROW_ICON_ACTIVE("svg/fw_arrow_icon_active.svg", 22, 55),
    BW_ARROW_ICON("svg/bw_arrow_icon.svg", 22, 55),
    BW_ARROW_ICON_ACTIVE("svg/bw_arrow_icon_active.svg", 22, 55),
    BACK_ICON("svg/back_icon.svg", 44, 44),
    BACK_ICON_ACTIVE("svg/back_icon_active.svg", 44, 44),

    WEB_LINK_MASK("svg/hyperlink_mask.svg", 80),

    HOME_ICON("svg/home_icon.svg", 72),
    HOME_ICON_ACTIVE("svg/home_icon_active.svg", 72),
    ADD_CONTENT_ICON("svg/add_content_icon.svg", 72),
    ADD_CONTENT_ICON_ACTIVE("svg/add_content_icon_active.svg", 72),
    ADD_SECTION_ICON("svg/add_section_icon.svg", 72),
    ADD_SECTION_ICON_ACTIVE("svg/add_section_icon_active.svg", 72),
    OPEN_MENU_ICON("svg/open_menu_icon.svg", 72),
    OPEN_MENU_ICON_ACTIVE("svg/open_menu_icon_active.svg", 72),
    OPEN_SETTINGS_ICON("svg/open_settings_icon.svg", 72),
    OPEN_SETTINGS_ICON_ACTIVE("svg/open_settings_icon_active.svg", 72),
    SETTINGS_CLOUD_OK_ICON("svg/settings_cloud_ok_icon.svg", 95),
    SETTINGS_CLOUD_OK_ICON_ACTIVE("svg/settings_cloud_ok_icon_active.svg", 95),
    SETTINGS_CLOUD_PROBLEM_ICON("svg/settings_cloud_problem_icon.svg", 95),
    SETTINGS_CLOUD_PROBLEM_ICON_ACTIVE("svg/settings_cloud_problem_icon_active.svg", 95),
    SETTINGS_CLOUD_SYNC_ICON("svg/settings_cloud_sync_icon.svg", 95),
    SETTINGS_CLOUD_SYNC_ICON_ACTIVE("svg/settings_cloud_sync_icon_active.svg", 95),
    SETTINGS_LOCAL_ICON("svg/settings_local_icon.svg", 95),
    SETTINGS_LOCAL_ICON_ACTIVE("svg/settings_local_icon_active.svg", 95),
    IMPORT_ICON("svg/import_icon.svg", 72),
    IMPORT_ICON_ACTIVE("svg/import_icon_active.svg", 72),
    OPEN_HELP_ICON("svg/open_help_icon.svg", 72),
    OPEN_HELP_ICON_ACTIVE("svg/open_help_icon_active.svg", 72),
    OPEN_SEARCH_ICON("svg/open_search_icon.svg", 72),
    OPEN_SEARCH_ICON_ACTIVE("svg/open_search_icon_active.svg", 72),
    OPEN_MINDMAP_ICON("svg/open_mindmap_icon.svg", 72),
    OPEN_MINDMAP_ICON_ACTIVE("svg/open_mindmap_icon_active.svg", 72),

    MINDLY_LOGO_FOR_PASSCODE("svg/mindly_logo.svg", 66, 54),
    PASSCODE_CIRCLE("svg/passcode_circle.svg", 130),
    PASSCODE_CIRCLE_FULL("svg/passcode_circle_full.svg", 130),

    SHARE_ICON("svg/share_icon.svg", 72),
    SHARE_ICON_ACTIVE("svg/share_icon_active.svg", 72),
    PRINT_ICON("svg/print_icon.svg", 72),
    PRINT_ICON_ACTIVE("svg/print_icon_active.svg", 72),

    UPGRADE_ARROW("svg/upgrade_arrow.svg", 36),

    TEST_ICON("svg/test/shadow.svg", 288),

    /**
     * The five planet masks share one asset and differ only in size, which is a ToolbarSize dpSize
     * times a fixed factor, truncated to int.
     */
    PLANET_MASK_NORMAL("svg/stroke_gradient.svg", new IntSource() {
        @Override
        public int getCount() {
            return (int) (ToolbarSize.NORMAL.dpSize * 4.117647f);
        }
    }),
    PLANET_MASK_HOME_PHONE_VERT("svg/stroke_gradient.svg", new IntSource() {
        @Override
        public int getCount() {
            return (int) (ToolbarSize.HOME_PHONE_VERT.dpSize * 4.117647f);
        }
    }),
    PLANET_MASK_HOME_PHONE_LAND("svg/stroke_gradient.svg", new IntSource() {
        @Override
        public int getCount() {
            return (int) (ToolbarSize.HOME_PHONE_LAND.dpSize * 4.117647f);
        }
    }),
    PLANET_MASK_CENTRAL("svg/stroke_gradient.svg", new IntSource() {
        @Override
        public int getCount() {
            return (int) (ToolbarSize.CENTRAL.dpSize * 4.117647f);
        }
    }),
    PLANET_MASK_HOME_TABLET("svg/stroke_gradient.svg", new IntSource() {
        @Override
        public int getCount() {
            return (int) (ToolbarSize.HOME_TABLET.dpSize * 4.117647f);
        }
    }),

    PLUS_BUTTON_CROSS("svg/plus_button_cross.svg", new IntSource() {
        @Override
        public int getCount() {
            // The tablet check runs while the enum is initialised, so the chosen size, 154 or 96,
            // is fixed at that point; nothing here reads the source again.
            return Settings2.isTablet() ? 154 : 96;
        }
    }),
    PLUS_ICON("svg/plus_icon.svg", 24),
    SMALL_DOCK("svg/small_dock.svg", 24),
    SMALL_DOCK_ACTIVE("svg/small_dock_active.svg", 24),
    SUB_PLANET_INDICATOR("svg/sub_planet_indicator.svg", 24, 6),
    PLANET_NOTE_INDICATOR("svg/planet_note_indicator.svg", 18),
    COPY_PASTE_AREA("svg/copy_paste_area.svg", 84),
    DELETE_AREA("svg/delete_area.svg", 84),
    CHECKBOX_ICON("svg/checkbox_icon.svg", 32),
    CHECKBOX_ICON_ACTIVE("svg/checkbox_icon_active.svg", 32),

    MINDLY_ICON("svg/mindly_icon.svg", 144),
    PDF_ICON("svg/pdf_icon.svg", 144),
    OPML_ICON("svg/opml_icon.svg", 144),
    TEXT_ICON("svg/text_icon.svg", 144),
    IMAGE_ICON("svg/image_icon.svg", 144);

    /**
     * Path relative to the app's assets folder, as passed to SVG.getFromAsset.
     */
    public String assetPath;
    public int width;
    public int height;
    /**
     * Null until the first successful getDrawable; within this enum it is only ever set, never
     * cleared.
     */
    public BitmapDrawable cachedDrawable;
    /**
     * Set only for constants built from an IntSource and null for the rest; the size is read from
     * it just once, in the constructor.
     */
    public IntSource sizeSource;

    SvgIcon(String assetPath, int size) {
        this.assetPath=assetPath;
        this.width=size;
        this.height=size;
    }

    SvgIcon(String assetPath, int width, int height) {
        this.assetPath=assetPath;
        this.width=width;
        this.height=height;
    }

    SvgIcon(String assetPath, IntSource sizeSource) {
        this.assetPath=assetPath;
        this.sizeSource=sizeSource;
        this.width=this.height=sizeSource.getCount();
    }

    /**
     * Returns a bitmap of exactly the given pixel size, tagged with the display's density so that
     * Android treats it as native for the screen. Parse or read failures surface as the declared
     * exceptions.
     */
    public static Bitmap renderBitmap(String assetPath, int width, int height) throws SVGParseException, IOException {
        SVG svg = SVG.getFromAsset(Settings2.context.getAssets(), assetPath);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(Settings2.displayMetrics.densityDpi);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        svg.renderToCanvas(canvas);
        return bitmap;
    }

    public Bitmap getBitmap2() {
        // The timer spans the render on the first call as well as later cache hits, so the timings
        // mix both.
        Dispatcher.FACTORY.startTimer("CustomIcon", "bitmap");
        Bitmap bm=getDrawable().getBitmap();
        Dispatcher.FACTORY.stopTimer("CustomIcon", "bitmap");
        return bm;
    }

    /**
     * Renders lazily. On failure it logs and rethrows unchecked, and the cache stays null, so the
     * next call tries again.
     */
    // The name some callers use for getDrawable
    public BitmapDrawable getSvg() {
        return getDrawable();
    }

    public BitmapDrawable getDrawable() {
        // Checked before rendering, so each constant is rendered at most once while the cache
        // holds, whatever size the screen later reports.
        if (cachedDrawable == null) {
            try {
                // Sizes are given at twice the design size
                Bitmap bitmap = renderBitmap(assetPath, Settings2.dpToPxScaled(width / 2), Settings2.dpToPxScaled(height / 2));
                cachedDrawable = new BitmapDrawable(Settings2.context.getResources(), bitmap);
            } catch (Exception e) {
                Logger2.logException("CustomIcon", "Could not parse or load SVG for asset " + assetPath, e);
                // Wrapping in RuntimeException lets getDrawable keep an unchecked signature while
                // still passing the cause on.
                throw new RuntimeException(e);
            }
        }
        return cachedDrawable;
    }
}
