package app.animation.model

import app.ui.model.event.ViewPortion
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

data class SectionDrag(
    val sectionKey: String,
    val anchorDelta: GPoint,
    val phase: SectionState,
    val phaseStartTime: Double,
    val phaseUpdateTime: Double,
    val currentTime: Double,
    val touchPoint: GPoint,
    val sectionFrames: GArrayList<FrameWithKey>,
    val holeFocus: Boolean
) : ListState, DoubleMapper, ImpedimentLayout {
    /**
     * Replaces only currentTime; the phase start and update times stay as they were.
     */
    override fun withCurrentTime(currentTime: Double) =
        copy(currentTime = currentTime)

    override fun createLayout(state: IdeaListComponentState, clip: ViewPortion) = SectionDragMapper(SectionController(clip)).invoke(this)
}
