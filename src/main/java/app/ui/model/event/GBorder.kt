/*
 * Immutable border description: a line width paired with a GColor.
 */
package app.ui.model.event

data class GBorder(val lineWidth: Double, val color: GColor)
