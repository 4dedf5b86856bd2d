/*
 * A mutable pairing of a dock's index with its on-screen rectangle.
 */
package app.animation.model

import app.ui.model.event.Rect2

data class PositionedDock(var rect: Rect2, var dockIndex: Int)
