/*
 * Immutable pairing of a frame rectangle with a string key.
 */
package app.animation.model

import app.ui.model.event.Rect2

data class FrameWithKey(val frame: Rect2, val key: String)
