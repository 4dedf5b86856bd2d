package app.animation.model

/**
 * Keeps its own animation, independent of content.animation.
 */
data class SectionViewDef(
    val identifier: String,
    val header: SectionHeaderViewDef?,
    val content: SectionContentViewDef,
    val animation: SectionEditor?
)
