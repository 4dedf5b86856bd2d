/*
 * Extends the library's Action type with one read-only timing property.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action

interface SectionActionProvider : Action {

    /**
     * Action that exposes a TimingPeriod through getSectionAction.
     */
    val sectionAction: TimingPeriod
}
