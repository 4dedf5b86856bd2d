/*
 * Pairs a node source with a rectangle; both properties are mutable.
 */
package app.ui.model.event

data class ClipViewDef(var view: NodeSource, var area: Rect2)
