/*
 * Has the same createLayout signature as ImpedimentLayout, building a SectionDragInfo from the
 * list state and clip.
 */
package app.animation.model

import app.ui.model.event.ViewPortion
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState

/**
 * An impediment or animation that overrides the section layout, as a drag's ending does.
 */
interface LayoutOverride {
    fun createLayout(state: IdeaListComponentState, clip: ViewPortion): SectionDragInfo
}
