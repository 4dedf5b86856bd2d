/*
 * Builds a SectionLayout2 for a width from a section definition. The header layout exists only
 * when def has a header. The content layout is sized from the item count and progress values. The
 * total height is the content frame's bottom edge.
 */
package app.animation.model

import app.ui.model.event.Rect2
import app.ui.model.event.Size

/**
 * The header, when def has one, fills the top 46; the content sits below it.
 */
fun SectionLayout2.Companion.create(width: Double, def: SectionViewDef): SectionLayout2 {
    val header = def.header?.let { SectionHeaderLayout.forWidth(width) }
    val content = SectionContentLayout.create(width, def.content.hasBigAdder, def.content.items.size(), def.content.progress, def.content.cardModeProgress)
    val contentFrame = SizeProvider(header, content).invoke() as Rect2
    val headerFrame = header?.let { Rect2.create(0.0, 0.0, width, it.size.height) }
    return SectionLayout2(header, content, headerFrame, contentFrame, Size(width, contentFrame.maxY))
}
