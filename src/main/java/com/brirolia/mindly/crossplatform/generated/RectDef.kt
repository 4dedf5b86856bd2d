/*
 * Describes a filled rectangle by its color, with an optional corner radius and border.
 */
package com.brirolia.mindly.crossplatform.generated

import app.ui.model.event.GBorder
import app.ui.model.event.GColor

data class RectDef (
    val color: GColor,
    val cornerRadius: Double?,
    val border: GBorder?
) {
    companion object {
        /**
         * Radius and border default to null when omitted.
         */
        fun create(color: GColor, cornerRadius: Double? = null, border: GBorder? = null): RectDef =
            RectDef(color, cornerRadius, border)
    }
}
