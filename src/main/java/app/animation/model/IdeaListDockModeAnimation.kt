/*
 * Holds an optional old focus point and a timing, which it exposes as its section and replaces by
 * copying.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.GPoint

data class IdeaListDockModeAnimation(
    val oldFocusPoint: GPoint?,
    val timing: AnimationTiming
) : SectionEditor {
    override val section: AnimationTiming
        get() = timing

    override fun withSection(timing: AnimationTiming): SectionEditor {
        return copy(timing = timing)
    }
}
