/*
 * Holds the whole state of a section drag in progress as an immutable value. Time moves forward
 * through withCurrentTime, and the layout is built by handing this snapshot to a SectionDragMapper
 * over a clip-bound SectionController.
 */
package app.animation.model

import app.ui.model.event.ViewPortion
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

data class SectionDrag(
    @JvmField val sectionKey: String,
    @JvmField val anchorDelta: GPoint,
    @JvmField val phase: SectionState,
    @JvmField val phaseStartTime: Double,
    @JvmField val phaseUpdateTime: Double,
    @JvmField val currentTime: Double,
    @JvmField val touchPoint: GPoint,
    @JvmField val sectionFrames: GArrayList<FrameWithKey>,
    val holeFocus: Boolean
) : ListState, DoubleMapper, ImpedimentLayout {
    /**
     * Only currentTime changes; the phase start and update times remain as they were.
     */
    override fun withCurrentTime(currentTime: Double) =
        copy(currentTime = currentTime)

    override fun createLayout(state: IdeaListComponentState, clip: ViewPortion) = SectionDragMapper(SectionController(clip)).invoke(this)
}
