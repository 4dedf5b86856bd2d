/*
 * Pairs an optional earlier SectionDrag with an AnimationTiming; the SectionEditor members read
 * that timing or return a copy with only it replaced.
 */
package app.animation.model

data class IdeaListCardModeAnimation(
    val oldSectionDrag: SectionDrag?,
    val timing: AnimationTiming
) : SectionEditor {
    override val section: AnimationTiming
        get() = timing

    /**
     * The copy keeps oldSectionDrag unchanged.
     */
    override fun withSection(timing: AnimationTiming): SectionEditor =
        copy(timing = timing)

}
