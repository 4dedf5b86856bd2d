/*
 * A mutable header description holding an identifier, a title and its edit state.
 */
package app.animation.model

data class SectionHeaderViewDef(var identifier: String, var title: String, var editability: EditState)
