package app.idea.list

import app.animation.PlanetMasks
import app.ui.model.event.Size
import app.ui.Settings2 as AppGlobals
import app.ui.SvgIcon
import app.view.compat.currentTimeSeconds
import com.brirolia.mindly.crossplatform.generated.ImageDef
import android.app.Activity

/**
 * Maps names to resources in the app
 */
class AppResources {
    /**
     * Looks images up by name; the companion is the one lookup.
     */
    interface ResourceLookup {
        fun createImageDef(imageName: String): ImageDef
        fun findImage(named: String): ImageDef? = createImageDef(named)
    }

    companion object : ResourceLookup {
        /**
         * Null until assigned; readers must handle null.
         */
        var mainActivity: Activity? = null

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
        override fun createImageDef(imageName: String): ImageDef {
            // Names match case-insensitively, so "hamburger" works; unknown names throw
            // IllegalArgumentException.
            return when (imageName.uppercase()) {
                // SVG icons, shown at half their size
                "HAMBURGER" -> {
                    // Halving means a 48x48 icon yields a 24x24 ImageDef.
                    val w = SvgIcon.HAMBURGER_ICON.width / 2.0
                    val h = SvgIcon.HAMBURGER_ICON.height / 2.0
                    ImageDef(Size(w, h), SvgIcon.HAMBURGER_ICON.getBitmap2())
                }
                "BLACK.PDF" -> {
                    val w = SvgIcon.DELETE_AREA.width / 2.0
                    val h = SvgIcon.DELETE_AREA.height / 2.0
                    ImageDef(Size(w, h), SvgIcon.DELETE_AREA.getBitmap2())
                }
                "ACCEPT_ICON" -> {
                    val w = SvgIcon.ACCEPT_ICON.width / 2.0
                    val h = SvgIcon.ACCEPT_ICON.height / 2.0
                    ImageDef(Size(w, h), SvgIcon.ACCEPT_ICON.getBitmap2())
                }
                "ACCEPT_ICON_ACTIVE" -> {
                    val w = SvgIcon.ACCEPT_ICON_ACTIVE.width / 2.0
                    val h = SvgIcon.ACCEPT_ICON_ACTIVE.height / 2.0
                    ImageDef(Size(w, h), SvgIcon.ACCEPT_ICON_ACTIVE.getBitmap2())
                }
                "PLUS_BUTTON" -> {
                    // Chosen by the orientation at call time, so callers need a fresh ImageDef
                    // after rotation. Pixel sizes become DP to match the other entries.
                    val bmp = if (AppGlobals.isLandscape()) PlanetMasks.getLandMask() else PlanetMasks.getPortraitMask()
                    // Convert pixel size to DP
                    val w = AppGlobals.pxToDp(bmp.width)
                    val h = AppGlobals.pxToDp(bmp.height)
                    ImageDef(Size(w, h), bmp)
                }
                else -> throw IllegalArgumentException("Unknown image ${imageName}")
            }
        }

        val reference: ResourceLookup get() = this

        fun getImage(named: String): ImageDef = createImageDef(named)

        fun localize(key: String, text: String): String = getString(key, text)

        /**
         * The clock of the list's animations, in seconds.
         */
        fun currentTime(): Double = currentTimeSeconds()

        @JvmStatic fun isTablet(): Boolean = AppGlobals.isTablet()

        fun isBelowSmallLimit(documentCount: Int): Boolean = AppGlobals.isBelowSmallLimit(documentCount)

        /**
         * MainActivity registers itself while it exists; the delete confirmation takes its fragment
         * manager.
         */
        fun registerActivity(activity: Activity) {
            mainActivity = activity
        }

        fun unregisterActivity() {
            mainActivity = null
        }
    }
}
