/*
 * Locates an idea by section name and index, usable as a SectionMarker.
 */
package app.animation.model

data class IdeaAddress(val section: String, val index: Int) : SectionMarker
