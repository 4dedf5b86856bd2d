/*
 * Ties a timing period to a section identifier and serves both as an Action and as a section
 * action provider.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.SectionActionProvider
import app.animation.model.TimingPeriod
import com.brirolia.mindly.library.generated.Action

data class SectionDragDeleting (
    val sectionIdentifier: String,
    val timing: TimingPeriod
) : Action, SectionActionProvider {
    /**
     * Always the constructor's timing.
     */
    override val sectionAction: TimingPeriod
        get() = timing
}
