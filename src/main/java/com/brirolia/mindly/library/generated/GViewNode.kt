/*
 * Describes one view in the render tree together with its clip rectangle, its state store and its
 * render context.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.Animation
import app.ui.model.event.Rect2
import app.ui.model.event.StateHolder
import app.ui.model.event.StateSource

class GViewNode(
    val view: GView,
    val clip: Rect2,
    parent: GViewNode?,
    val store: StateHolder,
    val renderContext: StateSource,
    private val requestAnimation: (Double) -> Unit
) {

    /**
     * Derives a child's visible region from this node's clip, with the optional scale and
     * translation applied as in GClipper.clipForChild.
     */
    internal fun childClip(childFrame: Rect2, scale: Double? = null, translation: GPoint? = null) = GClipper.clipForChild(clip, childFrame, scale, translation)

    /**
     * Sends the action to the store's action observers, then returns whatever state the store
     * holds once they have run.
     */
    fun dispatch(action: Action): ViewState {

        store.actions.notifyObservers(action)

        return store.state
    }

    /**
     * Calls the animation callback first, then tells the render context's size observers that an
     * animation runs until endTime.
     */
    fun requestFrame(endTime: Double) {
        requestAnimation(endTime)
        renderContext.sizes.notifyObservers(Animation.animate(endTime))
    }
}
