package app.animation.model

import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

data class SectionContentViewDef (
    val animation: SectionEditor?,
    val focusPoint: GPoint?,
    val gridMode: Boolean,
    @JvmField val items: GArrayList<IdeaListItem>,
    val hasBigAdder: Boolean,
    val cardModeProgress: Double
) {
    // Grid mode progress: follows a running grid animation, else 1 in grid mode and 0 otherwise.
    val progress: Double
        get() {
            val gridAnimation = animation
            if (gridAnimation is IdeaListGridModeAnimation) {
                return if (gridAnimation.newGridMode) {
                    gridAnimation.timing.progress
                } else {
                    // Leaving grid mode inverts the progress, so it runs from 1 down toward 0 as
                    // the animation ends.
                    1 - gridAnimation.timing.progress
                }
            }
            // With no grid animation running, progress snaps to the final state of gridMode.
            return if (gridMode) 1.0 else 0.0
        }
}
