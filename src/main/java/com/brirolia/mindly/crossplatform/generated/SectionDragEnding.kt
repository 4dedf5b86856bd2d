/*
 * Wraps a timing period as an action whose section action is that same period, returned unchanged.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.SectionActionProvider
import app.animation.model.TimingPeriod
import com.brirolia.mindly.library.generated.Action

data class SectionDragEnding(val timing: TimingPeriod) : Action, SectionActionProvider {
    override val sectionAction: TimingPeriod get() = timing
}
