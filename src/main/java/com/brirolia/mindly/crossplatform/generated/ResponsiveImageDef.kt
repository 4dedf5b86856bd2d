package com.brirolia.mindly.crossplatform.generated

/**
 * The same image pair as ImageButtonViewDef, but with no tap handler.
 */
data class ResponsiveImageDef (
    val normalImage: String,
    val highlightImage: String
)
