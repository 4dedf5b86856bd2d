/*
 * An action that carries a drag point and a timing period, and supplies that period as its section
 * action.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GPoint

data class SectionDragUpdated(@JvmField val dragPoint: GPoint, val timing: TimingPeriod) : Action, SectionActionProvider {
    override val sectionAction: TimingPeriod
        get() = timing
}
