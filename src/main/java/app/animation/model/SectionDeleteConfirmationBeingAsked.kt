/*
 * A ListState and DoubleMapper that wraps the SectionDrag it came from.
 */
package app.animation.model

data class SectionDeleteConfirmationBeingAsked (
    val oldSectionDrag: SectionDrag) : ListState, DoubleMapper
{
    override fun withProgress(t: Double): DoubleMapper {
        // Each progress step rebuilds this state around the drag moved to time t; the cast
        // requires withCurrentTime to return a SectionDrag.
        return SectionDeleteConfirmationBeingAsked(oldSectionDrag.withCurrentTime(t) as SectionDrag)
    }
}
