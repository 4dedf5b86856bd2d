package app.animation.model

import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

data class SectionContentViewDef (
    val animation: AnimationState?,
    val focusPoint: GPoint?,
    val gridMode: Boolean,
    val items: GArrayList<IdeaListItem>,
    val hasBigAdder: Boolean,
    val cardModeProgress: Double
) {
    // Grid mode progress: follows a running grid animation, else 1 in grid mode and 0 otherwise.
    val progress: Double
        get() {
            val g = animation
            if (g is GridAnimation) {
                return if (g.newGridMode) {
                    g.timing.endTime
                } else {
                    // Leaving grid mode inverts endTime, so progress runs from 1 down toward 0 as
                    // the animation ends.
                    1 - g.timing.endTime
                }
            }
            // With no grid animation running, progress snaps to the final state of gridMode.
            return if (gridMode) 1.0 else 0.0
        }
}
