/*
 * Pairs a SingleIdea with a Rect2 in one mutable value.
 */
package app.animation.model

import app.ui.model.event.Rect2

data class PositionedIdea (
    var rect: Rect2,
    var idea: SingleIdea)
