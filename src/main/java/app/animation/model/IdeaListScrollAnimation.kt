/*
 * Holds a prior scroll position plus an animation timing, and withSection replaces only the timing
 * by returning a new instance.
 */
package app.animation.model

data class IdeaListScrollAnimation(val oldScrollPosition: Double, val timing: AnimationTiming) :
    SectionEditor {
    override val section: AnimationTiming
        get() = timing

    override fun withSection(timing: AnimationTiming): SectionEditor {
        return IdeaListScrollAnimation(oldScrollPosition, timing)
    }
}
