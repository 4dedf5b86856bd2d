/*
 * Reducer that renames the section being edited, acting only when the edit in progress targets
 * this identifier.
 */
package app.animation.model

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput

data class SectionEditingChange(val identifier: String, val newTitle: String) : IdeaListReducer {
	override fun reduce(input: IdeaListViewInput, oldState: IdeaListComponentState): IdeaListComponentState? {
		// Any other kind of impediment casts to null, so the reducer returns null for it.
		val sectionBeingEdited = oldState.impediment as? SectionBeingEdited
		if (sectionBeingEdited != null && sectionBeingEdited.sectionIdentifier == identifier) {
			val newState = sectionBeingEdited.copy(sectionTitle = newTitle)
			// Mutates and returns the old state object rather than building a new one.
			oldState.impediment = newState
			return oldState
		}
		return null
	}
}
