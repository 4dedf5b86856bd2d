/*
 * Bundles a section identifier, an optional header, the content definition and an optional
 * SectionEditor animation.
 */
package app.animation.model

data class SectionViewDef(
    @JvmField val identifier: String,
    val header: SectionHeaderViewDef?,
    @JvmField val content: SectionContentViewDef,
    val animation: SectionEditor?
)
