/*
 * Action for a finished drag, holding its save result; its timing doubles as the section action.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action

data class DragOperationEnded(
	val timing: TimingPeriod,
	val result: SaveResult
) : Action, SectionActionProvider {
	override val sectionAction: TimingPeriod get() {
		return timing
	}
}
