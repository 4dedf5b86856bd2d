/*
 * Immutable description of a text field's text, font, size, colour, edit state and optional
 * placeholder.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.EditState
import app.ui.model.event.GColor

data class TextFieldDef(val text: String, val font: String, val fontSize: Double,
        val color: GColor, val editability: EditState, val placeholder: String?) {

}
