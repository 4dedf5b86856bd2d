package app.ui.model.event

/**
 * Constructor order is left, right, top, bottom, not top first.
 */
data class GEdgeInsets(val left: Double, val right: Double, val top: Double, val bottom: Double) {
    companion object EdgeInsetsFactory
}
