/*
 * Carries how far the display has progressed toward grid mode.
 */
package app.animation.model

data class GridSwitchDef(
    val gridModeProgress: Double
)
