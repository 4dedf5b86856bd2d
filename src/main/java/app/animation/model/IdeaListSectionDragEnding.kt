package app.animation.model

import com.brirolia.mindly.library.GArrayList

data class IdeaListSectionDragEnding(
    val oldSectionDrag: SectionDrag,
    val finalOrder: GArrayList<String>,
    val timing: AnimationTiming
) : ListState, SectionEditor {
    /**
     * The section member is served by timing; withSection replaces only timing.
     */
    override val section
        get() = timing
    override fun withSection(timing: AnimationTiming) =
        copy(timing = timing)
}
