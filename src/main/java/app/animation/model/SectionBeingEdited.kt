/*
 * Immutable record of a section whose title is being edited: identifier, title, affected area,
 * starting scroll position and whether editing is ending, usable as a ListItemMarker.
 */
package app.animation.model

import app.ui.model.event.Rect2

data class SectionBeingEdited(@JvmField val sectionIdentifier: String,
                              @JvmField val sectionTitle: String,
                              val impactedArea: Rect2,
                              val initialScrollPosition: Double,
                              @JvmField val isEnding: Boolean) : ListItemMarker
