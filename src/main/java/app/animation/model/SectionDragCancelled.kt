package app.animation.model

import com.brirolia.mindly.library.generated.Action

/**
 * Action whose sectionAction simply returns the timing period it was built with.
 */
data class SectionDragCancelled(val timing: TimingPeriod) : Action, SectionActionProvider {

    override val sectionAction: TimingPeriod
        get() = timing
}
