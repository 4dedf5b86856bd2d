/*
 * Action for a started drag: the idea dragged, the point it was grabbed at, and the timing, which
 * is also returned as the section action.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GPoint

data class DragOperationStarted(
	val ideaKey: IdeaKey,
	val dragPoint: GPoint,
	val timing: TimingPeriod
) : Action, SectionActionProvider {
	override val sectionAction: TimingPeriod get() {
		return timing
	}
}
