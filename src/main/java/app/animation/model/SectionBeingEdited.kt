package app.animation.model

import app.ui.model.event.Rect2

/**
 * Immutable snapshot; equality covers all five fields, including isEnding.
 */
data class SectionBeingEdited(val sectionIdentifier: String,
                              val sectionTitle: String,
                              val impactedArea: Rect2,
                              val initialScrollPosition: Double,
                              val isEnding: Boolean) : ListItemMarker
