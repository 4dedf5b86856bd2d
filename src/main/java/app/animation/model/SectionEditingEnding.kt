/*
 * Action that finishes editing a section title. With a null title it only dispatches a reducing
 * action wrapping itself. Otherwise it marks the current SectionBeingEdited as ending, writes the
 * whole section list with the new title through SectionUpdater, and dispatches SectionEditingEnded
 * from the update callback, which clears the impediment.
 */
package app.animation.model

import com.brirolia.mindly.crossplatform.generated.IdeaListComponent
import com.brirolia.mindly.library.GArrayList
import app.idea.list.DebugLog
import app.idea.list.ProxySection
import app.idea.list.SectionUpdater

data class SectionEditingEnding(@JvmField val identifier: String, val newTitle: String?) : IdeaListComponentAction {
    override fun apply(component: IdeaListComponent) {
        val layoutData = component.getIdeaList().listState
        val dataSource = component.getIdeaList().viewInput.location
        if (newTitle == null) {
            component.dispatch(ReducingAction(IdeaListStateAdapter(IdeaListStateReducer(this))))
            return
        }

        val state = component.getState().impediment as? SectionBeingEdited
        // Only the section currently being edited may be committed; a mismatch is logged when
        // debugging and otherwise ignored.
        if (state == null || state.sectionIdentifier != identifier) {
            if (DebugLog.DEBUG_ENABLED) DebugLog.log("ERROR: Unexpected - we are not in editing state")
            return
        }

        // We are currently in editing state - update the state.
        component.setState(component.getState().also {
            it.impediment =
                SectionBeingEdited(
                    state.sectionIdentifier,
                    state.sectionTitle,
                    state.impactedArea,
                    state.initialScrollPosition,
                    true
                )
        })

        // Kick off the data update operation using the data source
        val sections = layoutData.sections.items.map {
            // Every section is copied and only the edited one takes newTitle; a null text becomes
            // an empty string.
            ProxySection(it.identifier, (if (it.identifier == identifier) newTitle else it.text) ?: ""
            )
        }
        SectionUpdater.updateSections(GArrayList(sections), dataSource) {
            component.dispatch(SectionEditingEnded(identifier))
        }
    }



}
