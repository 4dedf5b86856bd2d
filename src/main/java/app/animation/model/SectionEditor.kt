/*
 * Exposes a timing and a way to get an editor for another timing.
 */
package app.animation.model

interface SectionEditor {

    val section: AnimationTiming
    /**
     * Returns a SectionEditor for the given timing.
     */
    fun withSection(section: AnimationTiming): SectionEditor
}
