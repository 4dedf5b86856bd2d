/*
 * Holds an auto-scroll speed and maximum offset along with the timing of its section.
 */
package app.animation.model

data class AutoScroll(
    val scrollSpeedInPixelsPerSecond: Double,
    val maxScrollOffset: Double,
    val timing: AnimationTiming,
) : SectionEditor {

    /**
     * Returns a copy that keeps speed and offset and swaps in the new timing.
     */
    override fun withSection(timing: AnimationTiming): SectionEditor =
        AutoScroll(scrollSpeedInPixelsPerSecond, maxScrollOffset, timing)

    override val section get() = timing

    companion object
}
