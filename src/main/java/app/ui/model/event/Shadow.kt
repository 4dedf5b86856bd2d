/*
 * Shadow parameters: color, radius, offset and opacity, exposed as plain JVM fields.
 */
package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint

data class Shadow(
    @JvmField val color: GColor,
    @JvmField val radius: Double,
    @JvmField val offset: GPoint,
    @JvmField val opacity: Double)
