/*
 * Holds the same nine values as SectionDragInfo, but finalOrder has no @JvmField and the type has
 * no companion object.
 */
package app.animation.model

import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

/**
 * Only finalOrder may be null.
 */
data class SectionDragInput(
    val sectionKey: String,
    val anchorDelta: GPoint,
    val phase: SectionState,
    val phaseStartTime: Double,
    val phaseUpdateTime: Double,
    val currentTime: Double,
    val anchorPosition: GPoint,
    val sectionFrames: GArrayList<FrameWithKey>,
    val finalOrder: GArrayList<String>?
)
