/*
 * Reducer that clears the SectionBeingEdited impediment in place once the matching section's edit
 * finishes; it returns null, leaving state unchanged, when no edit is active or the identifier
 * differs.
 */
package app.animation.model

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput

data class SectionEditingEnded(val identifier: String) : IdeaListReducer {
    override fun reduce(input: IdeaListViewInput, oldState: IdeaListComponentState): IdeaListComponentState? {
        val state = oldState.impediment as? SectionBeingEdited ?: return null

        if (state.sectionIdentifier != identifier)
            return null

        oldState.impediment = null
        return oldState
    }
}
