package app.ui.model.event

import com.brirolia.mindly.library.generated.Action

/** A time tick event. */
data class TimeTick(val moment: Double) : Action
