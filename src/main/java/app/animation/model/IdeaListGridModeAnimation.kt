/*
 * Grid-mode switch animation; withSection keeps newGridMode but swaps the timing that section
 * exposes.
 */
package app.animation.model

data class IdeaListGridModeAnimation(val newGridMode: Boolean, val timing: AnimationTiming) : SectionEditor {
    override fun withSection(timing: AnimationTiming) = IdeaListGridModeAnimation(newGridMode, timing)
    override val section get() = timing
}
