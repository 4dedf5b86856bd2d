/*
 * Mutable location of an item: its section key and index within that section.
 */
package app.animation.model

data class IdeaListItemPath (var section: SectionKey, var index: Int)
