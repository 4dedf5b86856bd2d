/*
 * One method turns the list component's state and its visible clip into a SectionDragInfo.
 */
package app.animation.model

import app.ui.model.event.ViewPortion
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState

/**
 * An impediment that lays the sections out itself, as a section drag does.
 */
interface ImpedimentLayout {
    fun createLayout(state: IdeaListComponentState, clip: ViewPortion): SectionDragInfo
}
