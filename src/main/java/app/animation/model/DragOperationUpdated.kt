/*
 * Action carrying the latest drag point with its timing period.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GPoint

data class DragOperationUpdated(val dragPoint: GPoint, val timing: TimingPeriod) : Action
