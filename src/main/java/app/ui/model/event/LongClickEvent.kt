package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GestureState

/** Long click (long press) gesture. */
data class LongClickEvent(val state: GestureState, val point: GPoint, val nativeEvent: Any)
