package com.brirolia.mindly.crossplatform.generated

/**
 * onTap may be null; equals compares lambdas by identity.
 */
data class ImageButtonViewDef (
    val normalImage: String,
    val highlightImage: String,
    val onTap: (() -> Unit)?
)
