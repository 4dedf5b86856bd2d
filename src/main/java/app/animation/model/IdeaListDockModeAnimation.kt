package app.animation.model

import com.brirolia.mindly.library.generated.GPoint

/**
 * Only the timing changes on retiming; oldFocusPoint is carried over unchanged.
 */
data class IdeaListDockModeAnimation(
    val oldFocusPoint: GPoint?,
    val timing: AnimationTiming
) : AnimationState {
    override val section: AnimationTiming
        get() = timing

    override fun withSection(timing: AnimationTiming): AnimationState {
        return copy(timing = timing)
    }
}
