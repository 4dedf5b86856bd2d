/*
 * An Action recording that a section drag began, with its section key, drag point, anchor delta
 * and timing period.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GPoint

data class SectionDragStarted(
    val sectionKey: String,
    val dragPoint: GPoint,
    val anchorDelta: GPoint,
    val timing: TimingPeriod
) : Action, SectionActionProvider {
    /**
     * Returns timing, which satisfies SectionActionProvider.
     */
    override val sectionAction: TimingPeriod
        get() = timing
}
