/*
 * Pairs a section marker address with a frame rectangle, both reassignable.
 */
package app.animation.model

import app.ui.model.event.Rect2

data class FocusObject(var address: SectionMarker, var frame: Rect2)
