/*
 * Each default step funnels into withProgress, which returns this. An override of withProgress
 * changes all four steps and must return a ListState, or the cast in withCurrentTime throws.
 */
package app.animation.model

/**
 * An impediment that follows the clock: IdeaListComponent advances it to each frame's moment.
 * withCurrentTime, withProgress and DoubleMapper.map are that one step under three names.
 */
interface ListState : ListItemMarker, DoubleMapper {
    fun withCurrentTime(currentTime: Double): ListState = withProgress(currentTime) as ListState
    fun withProgress(t: Double): DoubleMapper = this
    override fun map(value: Double): DoubleMapper = withCurrentTime(value)
    fun advance(moment: Double): ListState = withCurrentTime(moment)
}
