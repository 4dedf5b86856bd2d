package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint

/**
 * Opacity is a field separate from the color's own alpha channel.
 */
data class Shadow(
    val color: GColor,
    val radius: Double,
    val offset: GPoint,
    val opacity: Double)
