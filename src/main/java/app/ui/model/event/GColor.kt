package app.ui.model.event

// An RGBA color, with a factory for shades of white.
data class GColor(val r: Double, val g: Double, val b: Double, val a: Double) {
    companion object ColorFactory {
        /**
         * Alpha defaults to 1.0, fully opaque; r, g and b are equal.
         */
        fun whiteColor(white: Double, alpha: Double = 1.0): GColor =
                GColor(white, white, white, alpha)
    }
}
