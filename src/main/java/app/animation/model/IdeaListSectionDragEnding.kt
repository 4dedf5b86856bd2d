/*
 * Immutable list state for a finished section drag: it keeps the drag it came from, the final
 * order of section strings and an animation timing, and builds its layout by passing itself to an
 * AnimationToSectionMapper over a clip-bound SectionController.
 */
package app.animation.model

import app.ui.model.event.ViewPortion
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.library.GArrayList

data class IdeaListSectionDragEnding(
    @JvmField val oldSectionDrag: SectionDrag,
    @JvmField val finalOrder: GArrayList<String>,
    @JvmField val timing: AnimationTiming
) : ListState, SectionEditor, LayoutOverride {
    /**
     * The section property exposes the timing, so withSection changes only that field.
     */
    override val section
        get() = timing
    override fun withSection(timing: AnimationTiming) =
        copy(timing = timing)

    override fun createLayout(state: IdeaListComponentState, clip: ViewPortion) = AnimationToSectionMapper(SectionController(clip)).invoke(this)
}
