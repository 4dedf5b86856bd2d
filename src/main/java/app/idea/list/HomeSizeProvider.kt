/*
 * Supplies a home size in dp through get(), picking the tablet size on tablets and otherwise the
 * landscape or portrait phone size.
 */
package app.idea.list

import app.animation.ToolbarSize
import app.animation.model.ValueSource
import app.ui.Settings2 as AppGlobals

/**
 * Default size provider
 */
class HomeSizeProvider : ValueSource {
    companion object {
        val defaultInstance: ValueSource = HomeSizeProvider()
    }

    /**
     * Fixed at construction, so defaultInstance keeps whatever orientation was current when the
     * companion was first used.
     */
    val homeSize: Double = if (AppGlobals.isTablet()) {
        ToolbarSize.HOME_TABLET.dpSize.toDouble()
    } else if (AppGlobals.isLandscape()) {
        ToolbarSize.HOME_PHONE_LAND.dpSize.toDouble()
    } else {
        ToolbarSize.HOME_PHONE_VERT.dpSize.toDouble()
    }

    override fun get(): Double = homeSize
}
