package com.brirolia.mindly.crossplatform.generated

import app.ui.model.event.GColor

/**
 * Immutable description of a circle: its radius and fill colour.
 */
data class CircleDef(
	val radius: Double,
	val fillColor: GColor
)
