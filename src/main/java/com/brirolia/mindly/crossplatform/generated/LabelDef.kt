/*
 * Describes a text label by its text, font, size, color, alignment and kerning.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.TextAlignment
import app.ui.model.event.GColor

data class LabelDef (
    val text: String,
    val font: String,
    val fontSize: Double,
    val color: GColor,
    val alignment: TextAlignment,
    val kerning: Double
) {
    companion object {
        /**
         * Lets callers omit alignment and kerning, which then default to left and 0.0.
         */
        fun create(text: String, font: String, fontSize: Double, color: GColor, alignment: TextAlignment = TextAlignment.left, kerning: Double = 0.0): LabelDef =
            LabelDef(text, font, fontSize, color, alignment, kerning)
    }
}
