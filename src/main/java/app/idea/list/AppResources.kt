package app.idea.list

import app.animation.PlanetMasks
import app.ui.model.event.Size
import app.ui.Settings2 as AppGlobals
import app.ui.SvgIcon
import com.brirolia.mindly.crossplatform.generated.ImageDef
import com.brirolia.mindly.highlights.MainActivity

/**
 * Maps names to resources in the app
 */
class AppResources {
    companion object {
        /**
         * Null until assigned; readers must handle null.
         */
        var mainActivity: MainActivity? = null

        var deviceMode: Int = 0

        /**
         * Get an image definition for a named image resource
         */
        fun getImageDef(named: String): ImageDef = createImageDef(named)

        /**
         * Get a localized string by key
         */
        fun getString(key: String, text: String): String {
            return AppGlobals.localize(key, text)
        }

        /**
         * Create an ImageDef by resource name, with sizes in DP
         */
        fun createImageDef(imageName: String): ImageDef {
            // Names match case-insensitively, so "hamburger" works; unknown names throw
            // IllegalArgumentException.
            return when (imageName.uppercase()) {
                // SVG icons, shown at half their size
                "HAMBURGER" -> {
                    // Halving means a 48x48 icon yields a 24x24 ImageDef.
                    val w = SvgIcon.HAMBURGER_ICON.width / 2
                    val h = SvgIcon.HAMBURGER_ICON.height / 2
                    ImageDef(Size(w, h), SvgIcon.HAMBURGER_ICON.bitmap())
                }
                "BLACK.PDF" -> {
                    val w = SvgIcon.DELETE_AREA.width / 2
                    val h = SvgIcon.DELETE_AREA.height / 2
                    ImageDef(Size(w, h), SvgIcon.DELETE_AREA.bitmap())
                }
                "ACCEPT_ICON" -> {
                    val w = SvgIcon.ACCEPT_ICON.width / 2
                    val h = SvgIcon.ACCEPT_ICON.height / 2
                    ImageDef(Size(w, h), SvgIcon.ACCEPT_ICON.bitmap())
                }
                "ACCEPT_ICON_ACTIVE" -> {
                    val w = SvgIcon.ACCEPT_ICON_ACTIVE.width / 2
                    val h = SvgIcon.ACCEPT_ICON_ACTIVE.height / 2
                    ImageDef(Size(w, h), SvgIcon.ACCEPT_ICON_ACTIVE.bitmap())
                }
                "PLUS_BUTTON" -> {
                    // Chosen by the orientation at call time, so callers need a fresh ImageDef
                    // after rotation. Pixel sizes become DP to match the other entries.
                    val bmp = if (AppGlobals.isLandscape()) PlanetMasks.landMask() else PlanetMasks.portraitMask()
                    // Convert pixel size to DP
                    val w = AppGlobals.pxToDp(bmp.width)
                    val h = AppGlobals.pxToDp(bmp.height)
                    ImageDef(Size(w, h), bmp)
                }
                else -> throw IllegalArgumentException("Unknown image ${imageName}")
            }
        }
    }
}
