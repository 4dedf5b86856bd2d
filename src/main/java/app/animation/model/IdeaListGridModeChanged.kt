/*
 * Action requesting a grid-mode change, exposing its timing period as the section action.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action

data class IdeaListGridModeChanged(val newGridMode: Boolean, val timing: TimingPeriod) : Action, SectionActionProvider {
    override val sectionAction: TimingPeriod get() = timing
}
