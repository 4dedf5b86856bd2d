package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint

/** Scroll gesture. */
data class ScrollEvent(val translation: GPoint)
