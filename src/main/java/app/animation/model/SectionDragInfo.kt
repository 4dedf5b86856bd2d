/*
 * Records a section drag: section key, anchor delta and position, phase with its start and update
 * times, current time, section frames and an optional final order.
 */
package app.animation.model

import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

data class SectionDragInfo(
    val sectionKey: String,
    val anchorDelta: GPoint,
    val phase: SectionState,
    val phaseStartTime: Double,
    val phaseUpdateTime: Double,
    val currentTime: Double,
    val anchorPosition: GPoint,
    val sectionFrames: GArrayList<FrameWithKey>,
    @JvmField val finalOrder: GArrayList<String>?

) {
    /**
     * Empty companion, open for extension members.
     */
    companion object
}
