package app.animation.model

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListGV
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput
import com.brirolia.mindly.library.GArrayList
import app.ui.model.event.Defaults

/**
 * Reducer that processes the Updated Frames information and 
 * starts the animation.
 */
class SectionFramesUpdate(val identifiable: IdentityHolder, val title: String, val list: GArrayList<IdeaListSection>, val view: IdeaListGV, val sectionIndex: Int, val item: IdeaListSection) : (IdeaListViewInput, IdeaListComponentState) -> IdeaListComponentState? {
    /**
     * Returns null and leaves the state unchanged when the current impediment no longer carries
     * this identity.
     */
    override fun invoke(data: IdeaListViewInput, state: IdeaListComponentState): IdeaListComponentState? {
        // Test that we are still in editing state - and if so store the new details
        if ((state.impediment as? IdentityHolder)?.identity != identifiable.identity)
            return null
        // The animation runs for 0.3 seconds from now and starts at the scroll position as it was
        // before it is replaced below.
        val animationTiming = TimingPeriod(0.3).asTiming()
        val animation = SectionAdditionAnimation(title, list, state.scrollPosition, animationTiming)
        state.animation = animation

        // The sectionIndex is the index of the section where the animaton starts.
        // The rows have been inserted at the indicated position, so we get the frame of the row above it
        val scrollOffset = if (sectionIndex > 0) view.layoutResult.ideaItems.get(sectionIndex - 1).frame.maxY else 0.0

        // Set the scroll position at the correct position
        state.scrollPosition = scrollOffset

        // We set the section data to be editing
        val sectionData = SectionBeingEdited(item.identifier, item.text ?: "", Defaults.ZERO_RECT, scrollOffset, false)
        // The new edit state starts with a zero impacted area and a false flag, and records the
        // new scroll offset as its initial position.
        state.impediment = sectionData

        return state
    }
}
