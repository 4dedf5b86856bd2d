/*
 * Stores a function bound to the clip given at construction, so every later mapping uses that same
 * clip object.
 */
package app.animation.model

import app.ui.model.event.ViewPortion
import com.brirolia.mindly.library.generated.GPoint

/**
 * Places a section drag in the list's visible portion: touch points go from the clip to the list.
 */
class SectionController(clip: ViewPortion) {
    @JvmField val positionMapper: (GPoint) -> GPoint = clip::toGlobal
}
