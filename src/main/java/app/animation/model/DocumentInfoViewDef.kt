/*
 * Pairs a SingleIdea with an alpha value as an immutable record.
 */
package app.animation.model

data class DocumentInfoViewDef(
    val idea: SingleIdea,
    val alpha: Double
)
