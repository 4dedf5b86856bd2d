package app.animation.model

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
) : ListState, DoubleMapper {
    /**
     * Replaces only currentTime; the phase start and update times stay as they were.
     */
    override fun withCurrentTime(currentTime: Double) =
        copy(currentTime = currentTime)
}
