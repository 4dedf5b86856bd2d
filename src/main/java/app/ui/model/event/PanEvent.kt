package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GestureState

/** Pan (drag) gesture. */
data class PanEvent(val state: GestureState, val translation: GPoint, val velocity: GPoint)
