/*
 * Reducer that begins editing the section with the given identifier, storing its text, the
 * impacted area and the scroll position, with the ending flag false.
 */
package app.animation.model

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput
import app.ui.model.event.Rect2

data class SectionEditingStarted(val identifier: String, val impactedArea: Rect2) : IdeaListReducer {
    override fun reduce(input: IdeaListViewInput, oldState: IdeaListComponentState): IdeaListComponentState? {
        val view = input.buildSectionViews().items.find { it.identifier == identifier }
        // Nothing starts if the section is missing or another impediment is already active.
        if (view == null || oldState.impediment != null)
            return null

        val sectionData = SectionBeingEdited(view.identifier, view.text, impactedArea, oldState.scrollPosition, false)
        oldState.impediment = sectionData
        return oldState
    }
}
