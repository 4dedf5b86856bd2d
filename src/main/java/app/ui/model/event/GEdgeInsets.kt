/*
 * Left, right, top and bottom insets, with an empty named companion.
 */
package app.ui.model.event

data class GEdgeInsets(@JvmField val left: Double, @JvmField val right: Double, @JvmField val top: Double, @JvmField val bottom: Double) {
    companion object EdgeInsetsFactory
}
