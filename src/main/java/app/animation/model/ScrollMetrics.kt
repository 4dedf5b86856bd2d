/*
 * The largest scroll offset is content height minus view height, never below zero: 300 minus 800
 * gives 0.
 */
package app.animation.model

data class ScrollMetrics(val contentHeight: Double, val viewHeight: Double, val scrollOffset: Double, val maxBounce: Double) {
    val maxScrollOffset get() = kotlin.math.max(0.0, contentHeight - viewHeight)
}
