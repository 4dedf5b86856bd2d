/*
 * An Action that carries a section identifier and the Rect2 it is shown from.
 */
package app.animation.model

import app.ui.model.event.Rect2
import com.brirolia.mindly.library.generated.Action

data class SectionDeleteChoiceNeeded(
    val sectionIdentifier: String,
    val shownFrom: Rect2) : Action
