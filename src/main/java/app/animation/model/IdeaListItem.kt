/*
 * Mutable pairing of an idea with its shadow mode flag.
 */
package app.animation.model

data class IdeaListItem(var idea: SingleIdea, var shadowMode: Boolean)
